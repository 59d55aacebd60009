/*
 * Shows one web novel's detail screen. A book passed in the intent's "BUNDLE" extra is drawn at
 * once from its cached fields, then a detail request refreshes the header, the reader statistics
 * panel and the first page of episodes. Responses arrive through onCompleted, which drops them
 * once the activity is destroyed and routes them by request code to the book-info, episode-page
 * and bookmark handlers. The chapters vector is shared with the list adapter, so each place that
 * changes it then calls notifyDataSetChanged. Opening an episode starts the viewer for a result,
 * whose read position and per-episode count changes are merged back, and the back key returns the
 * updated book to the caller.
 */
package com.welderio.valrato;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.ApiClient;
import app.core.ApiRequest;
import app.core.AppUtils;
import app.core.BoardListAdapter;
import app.core.CoverInfoProvider;
import app.core.DataCallback;
import app.core.ImageLoaderProvider;
import app.core.PostItem;
import app.core.ProgressCalculator;
import app.core.ReaderSettings;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welderio.valrato.widget.CircleGraph;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 웹소설 작품 정보를 보여 주는 화면이다.
 */
public class WebNovelBookActivity extends BaseActivity
        implements DataCallback {

    // 작품 정보
    public WebNovelItem book;
    // 목록 페이지
    public int currentPage = 1;
    // 총 페이지
    public int totalPage = 1;

    /* ------------------------------------------------------------
       웹 API 처리용 객체들
       ------------------------------------------------------------ */
    // 이미지 로더
    public ImageLoader imageLoader;
    // 사용자 관련 웹 API 담당 객체 
    public ApiClient presenter;

    /* ------------------------------------------------------------
       상단 정보에 표시할 요소들
       ------------------------------------------------------------ */
    // 커버 이미지
    public NetworkImageView coverImage;
    // 제목
    public TextView titleText;
    // 소/제목
    public TextView subTitleText;
    // 작가명
    public TextView authorText;
    // 통계 정보
    public TextView statsText;
    // 장르 및 연재 시작일 정보
    public TextView dateText;
    // 카운트 정보 (조회, 추천, 선호)
    public TextView countsText;
    // 줄거리
    public TextView synopsisText;
    
    /* ------------------------------------------------------------
       성별/연령별 조회자 통계용 변수들 
       ------------------------------------------------------------ */
    // 성별/연령별 통계 패널
    public View infoPanel;
    // 성별 그래프
    public CircleGraph sexGraph;
    // 연령별 그래프
    public CircleGraph ageGraph;
    // 성별 0, 1에 대한 표시용 텍스트
    public TextView sexZeroText, sexOneText;
    // 연령별 1~5에 대한 표시용 텍스트
    public TextView ageOneText, ageTwoText, ageThreeText, ageFourText, ageFiveText;
    // 성별, 연령별 비율 계산기
    public ProgressCalculator progressCalculator;
    // 통계 패널 표시 여부
    public boolean infoPanelVisible = false;
    /**
     * Show animation for opening the statistics panel and hide animation for closing it; both are
     * loaded in onCreate and reused on every toggle.
     */
    public Animation showAnimation, hideAnimation;
    /**
     * Reset the graph labels to 0% when a graph animation starts and fill in the calculated
     * percentages when it ends.
     */
    public Animation.AnimationListener sexAnimationListener;
    public Animation.AnimationListener ageAnimationListener;

    /* ------------------------------------------------------------
       하단 에피소드(chapter) 정보용 변수들
       작품 정보 로딩시에 에피소드 목록 첫 페이지 데이터가 넘어오는데 
       이를 처리한다.
       ------------------------------------------------------------ */
    // 에피소드 목록 뷰
    public ListView chapterList;
    /**
     * Footer row holding the paging buttons and the page label, attached below the episode list.
     */
    public View footerView;
    /**
     * The same vector instance is handed to the adapter, so clearing or adding here changes what
     * the list shows once notifyDataSetChanged runs.
     */
    public Vector<PostItem> chapters = new Vector<>();
    public BoardListAdapter chapterAdapter;

    /**
     * Paging controls inside the footer. Their visibility is recomputed after each page response,
     * and all four are disabled while a page request is pending.
     */
    public View prevPageButton;
    public View nextPageButton;
    public View firstPageButton;
    public View lastPageButton;
    /**
     * Shows "1" until a response arrives, then "current / total".
     */
    public TextView pageText;

    // 마지막으로 읽은 에피소드 번호
    public int lastReadChapter =0;
    // 선호작 등록 여부
    public boolean bookmarked =false;
    // 커버 이미지 확대율 (1 또는 2, 3)
    public int coverMagnification = 1;

    // 액티비티 활성 여부
    public boolean active =false;

    /*
    안드로이드 수명 주기 함수
    */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before anything else so onCompleted accepts responses for as long as the activity
        // lives; onDestroy clears it.
        active = true;
        super.onCreate(savedInstanceState);
        
        // 레이아웃 출력
        setContentView(R.layout.wr_activity_book);

        // 밝기 조절
        if(ReaderSettings.brightness> 0 &&ReaderSettings.brightness<=255)
        {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Maps the stored 1..255 level onto the window's 0..1 brightness scale, so 128 becomes
            // about 0.502. Values outside that range leave the system brightness untouched.
            layoutParams.screenBrightness = (float)ReaderSettings.brightness / 255.0f;
            window.setAttributes(layoutParams);
        }

        // Holds the raw reader counts that applyBookInfo fills in, and the values the graph
        // listeners turn into percentages.
        progressCalculator = new ProgressCalculator();

        // 웹 API를 담당하는 객체
        presenter = new ApiClient(this, this);

        // 작품 정보 얻기
        Intent intent     = getIntent();
        Bundle bundle     = intent.getBundleExtra("BUNDLE");
        // The book carries the fields drawn further below, before any server response arrives.
        this.book         = (WebNovelItem) bundle.getParcelable("BOOK");

        // 예외 상황 방어 코드
        if(book ==null) {
            // Without a book there is nothing to show or request, so the screen closes before any
            // view is bound.
            finish();
            return ;
        }

        // GCM을 통해서 전달받았을 경우 로그인을 우선 처리한다.
        String strFrom = intent.getStringExtra("FROM");
        // A login starts only when the FROM extra equals "GCM" and the user is not already logged
        // in.
        if(strFrom!=null &&strFrom.equals("GCM")) {
            if (!ApiClient.isLoggedIn()) {
                presenter.startLogin(this, false);
            }
        }


        // 이미지 로더 얻기
        ImageLoaderProvider provider = ImageLoaderProvider.getInstance(this);
        imageLoader = provider.imageLoader;

        // 작품 정보 화면 요소 찾기
        this.coverImage = (NetworkImageView) findViewById(R.id.coverImage);
        this.titleText   = (TextView) findViewById(R.id.titleText);
        this.subTitleText   = (TextView) findViewById(R.id.subTitleText);
        this.authorText = (TextView) findViewById(R.id.authorText);
        this.statsText   = (TextView) findViewById(R.id.statsText);
        this.dateText   = (TextView) findViewById(R.id.dateText);
        this.countsText   = (TextView) findViewById(R.id.countsText);
        this.synopsisText   = (TextView) findViewById(R.id.synopsisText);

        // 성별/연령별 조회 정보 요소 찾기
        this.infoPanel = findViewById(R.id.infoPanel);
        this.sexGraph = (CircleGraph) findViewById(R.id.sexGraph);
        this.ageGraph = (CircleGraph) findViewById(R.id.ageGraph);
        this.sexZeroText = (TextView) findViewById(R.id.sexZeroText);
        this.sexOneText = (TextView) findViewById(R.id.sexOneText);
        this.ageOneText = (TextView) findViewById(R.id.ageOneText);
        this.ageTwoText = (TextView) findViewById(R.id.ageTwoText);
        this.ageThreeText = (TextView) findViewById(R.id.ageThreeText);
        this.ageFourText = (TextView) findViewById(R.id.ageFourText);
        this.ageFiveText = (TextView) findViewById(R.id.ageFiveText);
        
        // 성별 분포 타이틀
        sexGraph.setText("성별");

        // 연령별 분포 타이틀
        ageGraph.setText("연령별");

        // 연령별, 성별 출력 정보를 숨기는 처리 
        infoPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the open panel closes it through the same animated path as the back key.
                setInfoPanelVisible(false);
            }
        });

        // 에피소드 목록 요소 찾기
        this.chapterList = (ListView) findViewById(R.id.chapterList);
        // 하단 페이지 처리 
        footerView = getLayoutInflater().inflate(R.layout.wr_board_pages,null,false);
        // Added as a non-selectable footer so it never counts as a chapter click; the item click
        // handler also guards the footer's position.
        chapterList.addFooterView(footerView, null, false);

        // 챕터 정보 배열 및 출력 어뎁터
        chapterAdapter = new BoardListAdapter(
                this,1, this.chapters,null);
        // Because the adapter holds the chapters vector itself, the list refreshes after
        // notifyDataSetChanged without a new adapter.
        chapterList.setAdapter(chapterAdapter);
        chapterList.setFooterDividersEnabled(false);

        prevPageButton  = footerView.findViewById(R.id.btnPrev);
        nextPageButton  = footerView.findViewById(R.id.btnNext);
        firstPageButton = footerView.findViewById(R.id.btnPrevAll);
        lastPageButton  = footerView.findViewById(R.id.btnNextAll);
        pageText        = (TextView)footerView.findViewById(R.id.pageText);
        pageText.setText("1");

        prevPageButton.setVisibility(View.INVISIBLE);
        nextPageButton.setVisibility(View.INVISIBLE);
        firstPageButton.setVisibility(View.INVISIBLE);
        lastPageButton.setVisibility(View.INVISIBLE);
        // All paging controls stay hidden until a response reports more than one page.
        footerView.setVisibility(View.GONE);

        // 이전  페이지 보기
        prevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored on the first page. Otherwise all four paging buttons are disabled until
                // the code 41 branch of onCompleted re-enables them, so a second tap cannot send
                // an overlapping request.
                if(currentPage >1) {
                    presenter.requestChapterList(book.boardId, currentPage - 1);
                    prevPageButton.setEnabled(false);
                    nextPageButton.setEnabled(false);
                    firstPageButton.setEnabled(false);
                    lastPageButton.setEnabled(false);
                }
            }
        });
        // 다음 페이지 보기
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no bound check here. The button is only made visible when currentPage
                // is below totalPage.
                presenter.requestChapterList(book.boardId, currentPage + 1);
                prevPageButton.setEnabled(false);
                nextPageButton.setEnabled(false);
                firstPageButton.setEnabled(false);
                lastPageButton.setEnabled(false);
            }
        });
        // 처음 페이지 보기
        firstPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPage >1) {
                    presenter.requestChapterList(book.boardId, 1);
                    prevPageButton.setEnabled(false);
                    nextPageButton.setEnabled(false);
                    firstPageButton.setEnabled(false);
                    lastPageButton.setEnabled(false);
                }
            }
        });
        // 마지막 페이지 보기
        lastPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to totalPage, so from page 2 of 7 it requests page 7.
                if(currentPage <totalPage) {
                    presenter.requestChapterList(book.boardId, totalPage);
                    prevPageButton.setEnabled(false);
                    nextPageButton.setEnabled(false);
                    firstPageButton.setEnabled(false);
                    lastPageButton.setEnabled(false);
                }
            }
        });

        chapterList.setFooterDividersEnabled(false);
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The footer sits at position chapters.size(), so any position at or beyond the
                // list length is ignored.
                if(chapters.size() <=position)
                    return;
                PostItem item = chapters.get(position);
                openViewer(item.postNo);
            }
        });

        // 커버 이미지 확대축소 버튼 처리
        View imageScaleButton = findViewById(R.id.imageScaleButton);
        imageScaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the factor 1, 2, 3 and back to 1, then saves it in the "common"
                // preferences so the next screen opens at the same size.
                coverMagnification++;
                if(coverMagnification >3) coverMagnification =1;
                applyCoverMagnification(v);
                // 확대배율 설정 저장
                WebNovelBookActivity activity = WebNovelBookActivity.this;
                SharedPreferences preferences = activity.getSharedPreferences("common",MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("NOVEL_COVER_IMAGE_MAGNIFICATION", coverMagnification);
                // commit writes synchronously, so the value is stored before the handler returns.
                editor.commit();
            }
        });
        // 저장된 확대배율 적용
        SharedPreferences preferences = getSharedPreferences("common",MODE_PRIVATE);
        // The default factor of 1 needs no layout change, so the saved factor is applied only when
        // it is above 1.
        coverMagnification = preferences.getInt("NOVEL_COVER_IMAGE_MAGNIFICATION",1);
        if(coverMagnification >1)
            applyCoverMagnification(imageScaleButton);

        // Must exist before loadCover and updateSerialInfo below, which read the cover background
        // and genre name from it.
        coverInfoProvider = new CoverInfoProvider(this);

        // The title and cached fields from the intent are drawn first, so the screen is not blank
        // while the detail request is pending.
        titleText.setText(this.book.title);
        subTitleText.setVisibility(View.GONE);

        loadCover();
        updateBookDetails();
        updateSerialInfo();
        updateStats();

        // 작품 상세 정보 요청
        ApiClient api = presenter;
        long bookId = book.boardId;
        // Request code 50 fetches the full book detail along with its first episode page;
        // onCompleted passes the reply for that code to applyBookInfo.
        ApiRequest request = new ApiRequest(50, api.context, api);
        request.addParam("uid", ApiClient.userData.registeredTime);
        request.addParam("bid", bookId);
        request.method = "GET";
        request.setUrl(api.apiUrls.get(50));
        request.execute();

        // 관심 작품 버튼 처리
        View btnBookmark = findViewById(R.id.btnBookmark);
        // Stays disabled until applyBookInfo learns whether the book is already bookmarked,
        // because the request this button sends depends on that flag.
        btnBookmark.setEnabled(false);
        btnBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in, or whose level is 0, get a toast and no request is
                // sent.
                if(ApiClient.isLoggedIn()==false || ApiClient.getUserLevel()==0)
                {
                    showTextToast("로그인후 이용 가능합니다.");
                    return ;
                }
                // 등록은 20, 해제는 21 요청
                ApiClient api = presenter;
                long bookId = book.boardId;
                // The current bookmarked flag picks the request: 20 to register, 21 to remove. The
                // flag itself flips only after a successful reply in applyBookmarkResult.
                int requestCode = bookmarked ? 21 : 20;
                ApiRequest request = new ApiRequest(requestCode, api.context, api);
                request.addParam("uid", ApiClient.userData.registeredTime);
                request.addTextParam("key", ApiClient.userData.token);
                request.addParam("bid", bookId);
                request.method = "POST";
                request.setUrl(api.apiUrls.get(requestCode));
                request.execute();
                // Stays disabled until applyBookmarkResult re-enables it, so only one toggle
                // request is in flight at a time.
                v.setEnabled(false);
            }
        });

        // 작품 시작하기 버튼 처리
        View btnFirst = findViewById(R.id.btnFirst);
        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no episodes counted there is nothing to open. The button is disabled before
                // the viewer opens, and onResume enables it again once episodes exist.
                if(book.commentCount<=0)
                    return ;
                v.setEnabled(false);
                openViewer(1);
            }
        });

        // 이어보기 버튼 처리
        View btnLastRead = findViewById(R.id.btnLastRead);
        btnLastRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastReadChapter comes from the server's my_read_no or from the latest viewer
                // result.
                v.setEnabled(false);
                openViewer(lastReadChapter);
            }
        });

        View btnInfo = findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInfoPanelVisible(true);
            }
        });

        // 정보 화면 생성 애니메이션
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.wr_zoom_in_show);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.wr_zoom_in_hide);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The hide animation only animates the panel; it leaves layout here at the end,
                // and only if it was not reopened meanwhile, so a quick show after a hide stays
                // visible.
                if(infoPanelVisible==false)
                    infoPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // 성별 그래프
        sexAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Labels start at 0% and switch to the calculated percentages only when the graph
                // animation ends, in step with the drawn sweep.
                sexZeroText.setText("0%");
                sexOneText.setText("0%");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sexZeroText.setText(
                        progressCalculator.toPercent(
                                progressCalculator.sex0)+"%"
                );
                sexOneText.setText(
                        progressCalculator.toPercent(
                                progressCalculator.sex1)+"%"
                );
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        // 연령별 그래프
        ageAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ageOneText.setText("0%");
                ageTwoText.setText("0%");
                ageThreeText.setText("0%");
                ageFourText.setText("0%");
                ageFiveText.setText("0%");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ageOneText.setText(progressCalculator .toPercent(progressCalculator.age1)+"%");
                ageTwoText.setText(progressCalculator .toPercent(progressCalculator.age2)+"%");
                ageThreeText.setText(progressCalculator .toPercent(progressCalculator.age3)+"%");
                ageFourText.setText(progressCalculator .toPercent(progressCalculator.age4)+"%");
                ageFiveText.setText(progressCalculator .toPercent(progressCalculator.age5)+"%");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // The listeners hook the graphs' own animations, which setInfoPanelVisible(true) starts.
        sexGraph.setAnimationListener(sexAnimationListener);
        ageGraph.setAnimationListener(ageAnimationListener);
    }

    @Override
    public void onDestroy() {
        // Cleared before teardown, so responses that arrive later are dropped by onCompleted
        // instead of touching released views.
        active = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the start and resume buttons that their click handlers disabled before
        // opening the viewer, but only once episodes are loaded.
        if(chapters.size() >0) {
            findViewById(R.id.btnFirst).setEnabled(true);
            findViewById(R.id.btnLastRead).setEnabled(true);
        }
    }

    // 커버 이미지 확대율을 실제 적용한다.
    public final void applyCoverMagnification(View v) {
        // Size scales linearly from an 80 by 100 dp base, converted to pixels for this screen:
        // factor 2 gives 160 by 200 dp and factor 3 gives 240 by 300 dp. The params are set on the
        // view passed in.
        LinearLayout.LayoutParams imageWrapperLayoutParams
                = new LinearLayout.LayoutParams(
                AppUtils.dpToPx(this,80 *coverMagnification),
                AppUtils.dpToPx(this,100 *coverMagnification));
        v.setLayoutParams(imageWrapperLayoutParams);
    }

    /**
     * Gives the genre-based cover background and the genre name for the book's boardType.
     */
    public CoverInfoProvider coverInfoProvider;

    // 커버 이미지를 로딩한다.
    public final void loadCover() {
        // 기본 커버 안드로이드 리소스 번호 얻기
        int resourceId = coverInfoProvider.getCoverBackground(this.book.boardType);
        // The genre-based background stays behind the network image, so it shows while the cover
        // loads or when no image is fetched.
        coverImage.setBackgroundResource(resourceId);
        // 웹 이미지 로딩 
        coverImage.setImageUrl(book.coverPath, imageLoader);
    }

    // 장르와 연재 시작일을 출력해 준다.
    public final void updateSerialInfo() {
        String serialPeriod = coverInfoProvider.getGenreName(book.boardType);
        // book.serverTime is the value shown as the serialization start date, next to the genre
        // name.
        dateText.setText("장르 : "+serialPeriod+"    연재 시작일 : "+book.serverTime);
    }

    // 통계 정보를 업데이트 한다. (조회수, 추천수, 선호작)
    public final void updateStats() {
        StringBuilder strBuilder = new StringBuilder("조회 ");
        // %,d inserts grouping separators for the default locale, so 1234567 becomes 1,234,567.
        strBuilder.append(String.format("%,d",book.readCount)).append("    추천 ");
        strBuilder.append(String.format("%,d",book.recomCount)).append("    선호 ");
        strBuilder.append(String.format("%,d",book.bookmarkCount));
        countsText.setText(strBuilder.toString());
    }

    // 작품 통계 정보 출력
    public final void updateBookDetails() {
        // 작가명
        authorText.setText(this.book.authorName);
        // 통계 정보
        StringBuilder strBuilder = new StringBuilder("[ 총 ");
        // The episode total is commentCount minus newCount. For example, 120 and 3 give "[ 총 117회
        // , 글자 45,000자 ]", and a finished book gets "완결" before the comma.
        strBuilder.append(String.format("%,d",
                book.commentCount-book.newCount)).append("회 ");

        String strFinished = book.finished ? "완결 , 글자 " : ", 글자 ";

        strBuilder.append(strFinished);
        strBuilder.append(String.format("%,d",
                book.textCount)).append("자 ]");
        statsText.setText(strBuilder.toString());
    }

    // 에피소드 리스트 요청을 처리한다.
    public final void loadChapterPage(String response)
            throws JSONException
    {
        JSONObject jsonData  = new JSONObject(response);
        int        result    = jsonData.getInt("result");

        // Any result other than 1 leaves the current page, the list and the paging controls as
        // they were.
        if(result!=1) {
            return ;
        }

        JSONObject jsonResult = jsonData.getJSONObject("data");
        // The server's page number becomes the current page.
        currentPage = jsonResult.getInt("page");
        totalPage   = jsonResult.getInt("total_page");

        JSONArray jsonItems = jsonResult.getJSONArray("list");
        // Unlike applyBookInfo, a page response replaces the list instead of appending to it.
        chapters.clear();

        int count = jsonItems.length();
        for(int i = 0; i< count; i++) {
            JSONObject jsonPost = jsonItems.getJSONObject(i);
            PostItem item     = new PostItem();
            item.loadFromJson(jsonPost);
            chapters.add(item);
        }
        chapterAdapter.notifyDataSetChanged();
        if(chapters.size()>0) {
            // Scrolls back to the first episode, so a new page starts at its top.
            chapterList.setSelection(0);
        }

        // The footer is only ever shown here, never hidden, so it stays visible once a multi-page
        // response has arrived.
        if(totalPage>1)
            footerView.setVisibility(View.VISIBLE);

        pageText.setText( currentPage+" / "+totalPage);
        if(totalPage >1) {
            // Prev and next follow the current position. First and last are added only when there
            // are at least three pages, so page 1 of 2 shows only next, while page 3 of 5 shows
            // all four.
            prevPageButton.setVisibility(currentPage > 1 ? View.VISIBLE : View.INVISIBLE);
            nextPageButton.setVisibility(currentPage < totalPage ? View.VISIBLE : View.INVISIBLE);
            if(totalPage >=3 ) {
                firstPageButton.setVisibility(currentPage > 1 ? View.VISIBLE : View.INVISIBLE);
                lastPageButton.setVisibility(currentPage < totalPage ? View.VISIBLE : View.INVISIBLE);
            }else{
                firstPageButton.setVisibility(View.INVISIBLE);
                lastPageButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 작품 상세정보 API를 처리한다.
    public final void applyBookInfo(String response)
            throws JSONException
    {
        JSONObject jsonData  = new JSONObject(response);
        // The loading indicator is hidden before the result is checked, so it also disappears on
        // failure.
        findViewById(R.id.loadingIcon).setVisibility(View.GONE);
        int        result    = jsonData.getInt("result");
        if(result!=1) {
            // A result of 400 and any other non-1 result both show a toast and close the screen;
            // only the message differs.
            if(result == 400) {
                showTextToast("해당 작품은 현재 존재치 않습니다.");
                finish();
            } else {
                showTextToast("알 수 없는 오류가 발생하였습니다.\n[Error Code : "+result+"]");
                finish();
            }
            return ;
        }

        JSONObject jsonResult = jsonData.getJSONObject(("data"));

        // 작품 정보 갱신
        book.title = jsonResult.getString("title");
        // 표지 이미지 주소가 바뀌었으면 표지를 다운로드 한다.
        String coverPath = jsonResult.getString("cover_path");
        // The paths are compared before the old one is overwritten, so the cover reloads only when
        // the server sends a different path.
        boolean coverChanged = !coverPath.equals(book.coverPath);
        book.coverPath = coverPath;
        book.authorName = jsonResult.getString("name");

        book.boardType = jsonResult.getInt("btype");
        book.commentCount = jsonResult.getInt("ccount");
        book.newCount = jsonResult.getInt("ncount");
        book.bookmarkCount = jsonResult.getInt("bmcount");
        book.readCount = jsonResult.getInt("rcount");
        book.textCount = jsonResult.getInt("text_count");
        book.recomCount = jsonResult.getInt("recom_count");
        book.synopsis = jsonResult.getString("synopsis");
        book.finished = jsonResult.getInt("finish")!=0;
        book.uploadTime = jsonResult.getString("upload_time");
        book.serverTime = jsonResult.getString("stime");
        lastReadChapter = jsonResult.getInt("my_read_no");
        // Any positive my_bookmark value counts as bookmarked.
        bookmarked      = jsonResult.getInt("my_bookmark")>0;

        // 성별/연령별 조회 정보 API 처리
        int female  = jsonResult.getInt("stat_read_sex0");
        int male    = jsonResult.getInt("stat_read_sex1");
        int u10     = jsonResult.getInt("stat_read_age0");
        int a10     = jsonResult.getInt("stat_read_age1");
        int a20     = jsonResult.getInt("stat_read_age2");
        int a30     = jsonResult.getInt("stat_read_age3");
        int a40     = jsonResult.getInt("stat_read_age4");
        int a50     = jsonResult.getInt("stat_read_age5");

        // age0 is stored in the calculator like the others, but only sex0, sex1 and age1 through
        // age5 get graph segments and labels.
        progressCalculator.sex0 = female;
        progressCalculator.sex1 = male;
        progressCalculator.age0 = u10;
        progressCalculator.age1 = a10;
        progressCalculator.age2 = a20;
        progressCalculator.age3 = a30;
        progressCalculator.age4 = a40;
        progressCalculator.age5 = a50;
        // calculate() runs before any segment is added, so the graphs and the label listeners read
        // the fields as calculate() leaves them.
        progressCalculator.calculate();

        // 성별 통계
        sexGraph.addSegment(progressCalculator.sex0, ContextCompat.getColor(this,R.color.myProfileBackground));
        sexGraph.addSegment(progressCalculator.sex1, ContextCompat.getColor(this,R.color.progressBarBackground));
        // 연령별 통계
        ageGraph.addSegment(progressCalculator.age1,ContextCompat.getColor(this,R.color.wr_circle_graph_color_0));
        ageGraph.addSegment(progressCalculator.age2,ContextCompat.getColor(this,R.color.wr_circle_graph_color_1));
        ageGraph.addSegment(progressCalculator.age3,ContextCompat.getColor(this,R.color.wr_circle_graph_color_2));
        ageGraph.addSegment(progressCalculator.age4,ContextCompat.getColor(this,R.color.wr_circle_graph_color_3));
        ageGraph.addSegment(progressCalculator.age5,ContextCompat.getColor(this,R.color.wr_circle_graph_color_4));

        // 화면 정보 갱신
        titleText.setText(this.book.title);
        if(coverChanged) {
            loadCover();
        }
        updateBookDetails();
        updateSerialInfo();
        updateStats();

        // 마지막으로 읽은 에피소드를 표시한다.
        chapterAdapter.selectedIndex = lastReadChapter;

        // The detail response holds the first episode page, so the page resets to 1, while
        // totalPage comes from the same reply. The resume episode was already highlighted through
        // adapter.selectedIndex just above.
        currentPage = 1;
        totalPage   = jsonResult.getInt("total_page");

        // 에피소드 첫 페이지 가져오기
        JSONArray jsonItems = jsonResult.getJSONArray("list");
        int count  = jsonItems.length();
        for(int i = 0; i< count; i++) {
            JSONObject jsonPost = jsonItems.getJSONObject(i);
            PostItem item     = new PostItem();
            item.loadFromJson(jsonPost);
            // Episodes are appended to whatever the vector already holds rather than replacing it.
            chapters.add(item);
        }

        // Start and resume are enabled only when the first page brought episodes.
        if(count>0) {
            findViewById(R.id.btnFirst).setEnabled(true);
            findViewById(R.id.btnLastRead).setEnabled(true);
        }
        findViewById(R.id.btnInfo).setEnabled(true);

        // 줄거리
        synopsisText.setText(book.synopsis);
        chapterAdapter.notifyDataSetChanged();

        pageText.setText( currentPage+" / "+totalPage);

        // Same visibility rules as loadChapterPage, except that a single page explicitly hides all
        // four buttons.
        if(totalPage<=1) {
            prevPageButton.setVisibility(View.INVISIBLE);
            nextPageButton.setVisibility(View.INVISIBLE);
            firstPageButton.setVisibility(View.INVISIBLE);
            lastPageButton.setVisibility(View.INVISIBLE);
        } else {
            prevPageButton.setVisibility(currentPage > 1 ? View.VISIBLE : View.INVISIBLE);
            nextPageButton.setVisibility(currentPage < totalPage ? View.VISIBLE : View.INVISIBLE);
            if(totalPage >=3 ) {
                firstPageButton.setVisibility(currentPage > 1 ? View.VISIBLE : View.INVISIBLE);
                lastPageButton.setVisibility(currentPage < totalPage ? View.VISIBLE : View.INVISIBLE);
            }else{
                firstPageButton.setVisibility(View.INVISIBLE);
                lastPageButton.setVisibility(View.INVISIBLE);
            }
        }
        if(totalPage>1)
            footerView.setVisibility(View.VISIBLE);

        // 읽은 에피소드가 없으면 이어보기 버튼 숨기기
        if(lastReadChapter<=0) {
            // With no recorded reading, for example a my_read_no of 0, resume has nothing to open,
            // so it is hidden rather than disabled.
            findViewById(R.id.btnLastRead).setVisibility(View.INVISIBLE);
        }


        // 관심 작품 버튼 표시
        Button btnBookmark = (Button)findViewById(R.id.btnBookmark);
        // The label follows the server's bookmark flag, and only now does the button become
        // usable.
        btnBookmark.setText(bookmarked ? "선호작 해제" : "선호작 등록");
        btnBookmark.setEnabled(true);
    }

    // 에피소드 보기용 액티비티를 시작한다.
    public final void openViewer(int chapterNo) {
        Intent intent = new Intent(this, WebNovelViewerActivity.class);
        intent.putExtra("BOOK_ID",    book.boardId);
        intent.putExtra("CHAPTER_NO", chapterNo);
        intent.putExtra("BOOK_TITLE", book.title);
        intent.putExtra("FROM","BOOK");
        // Request code 256 is matched in onActivityResult to read back what the viewer reports.
        startActivityForResult(intent,256);
        // The opened episode is marked as last read right away, before the viewer reports
        // anything.
        lastReadChapter = chapterNo;
        chapterAdapter.selectedIndex = lastReadChapter;
        chapterAdapter.notifyDataSetChanged();
    }

    // 에피소드 보기 액티비티로 부터 반환된 데이터를 처리한다.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==256) {
            // A viewer closed without result data changes nothing.
            if(data==null)  return ;
            try {

                // Defaults to the current value, so a missing CHAPTER_NO extra causes no refresh.
                int readMaxData = data.getIntExtra("CHAPTER_NO", lastReadChapter);

                if(readMaxData != lastReadChapter) {
                    lastReadChapter = readMaxData;
                    chapterAdapter.selectedIndex = lastReadChapter;
                    chapterAdapter.notifyDataSetChanged();
                }

                String changeInfo = data.getStringExtra("CHANGE_INFO");
                if(changeInfo !=null) {
                    // CHANGE_INFO holds entries joined by "&". Each entry is postNo, read change,
                    // reply change and recommend change joined by commas; entries without exactly
                    // four fields are skipped.
                    String[] changes = changeInfo.split("&");
                    for(int i =0;i< changes.length;i++)
                    {
                        String[] item = changes[i].split(",");
                        if(item.length ==4) {
                            int postNo         = Integer.parseInt(item[0]);
                            int readCountData = Integer.parseInt(item[1]);
                            int replyCountData = Integer.parseInt(item[2]);
                            int recomCountData = Integer.parseInt(item[3]);

                            // Read and recommend changes are clamped to 0..1, while the reply
                            // change is used as is. For example, "12,3,2,-1" adds 1 read, 2
                            // replies and 0 recommendations to post 12.
                            if(readCountData>1) readCountData =1;
                            else if(readCountData<0) readCountData =0;
                            if(recomCountData>1) recomCountData =1;
                            else if(recomCountData<0) recomCountData =0;

                            for(int j = 0; j< chapters.size(); j++) {
                                PostItem chapter = chapters.get(j);
                                if(chapter.postNo == postNo) {
                                    chapter.readCount +=readCountData;
                                    chapter.replyCount+=replyCountData;
                                    chapter.recomCount+=recomCountData;
                                }
                            }

                            // Book totals change even when no episode on the current page matches
                            // postNo.
                            book.readCount+=readCountData;
                            book.recomCount+=recomCountData;
                        }
                    }
                    chapterAdapter.notifyDataSetChanged();
                    updateStats();
                }
            }catch (Exception e) {
                // A non-numeric field throws into this catch, so the remaining entries and the
                // list and stats refresh after the loop are skipped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open info panel; the next one leaves the screen.
        if(infoPanelVisible!=false) {
            setInfoPanelVisible(false);
            return ;
        }
        // 갱신된 작품 정보를 결과로 돌려준다.
        Intent intent = new Intent();
        // The book, with the fields and counts this screen updated, is returned to the caller with
        // RESULT_OK.
        intent.putExtra("BOOK",this.book);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    public final void setInfoPanelVisible(boolean visible) {
        // A call with the current state does nothing, so animations are not restarted.
        if(infoPanelVisible==visible)
            return ;
        infoPanelVisible=visible;
        if(visible) {
            // The panel must be visible before its show animation starts. The graph animations
            // drive the percentage labels through their listeners.
            infoPanel.setVisibility(View.VISIBLE);
            infoPanel.startAnimation(showAnimation);
            sexGraph.startAnimation();
            ageGraph.startAnimation();
        } else {
            // Visibility is not changed here; hideAnimation's listener sets GONE when the
            // animation ends.
            infoPanel.startAnimation(hideAnimation);
        }
    }

    // 웹 API 완료 이벤트를 처리한다.
    @Override
    public void onCompleted(int requestCode, int result, int status, Object data) {
        // 비동기 응답이 액티비티 종료 후에 들어올 수 있으므로
        // 방어 코드를 넣어 준다.
        if(active==false) {
            return ;
        }

        try {
            switch (requestCode) {
                // 작품 정보
                case 50: {
                    // Only a result of 200 is parsed. Anything else closes the screen, because
                    // there is no book detail to show.
                    if (result == 200) {
                        applyBookInfo((String) data);
                    } else {
                        showTextToast("서버에 접속할 수 없습니다.");
                        finish();
                    }
                }
                break;
                // 에피소드 목록
                case 41: {
                    // The paging buttons are re-enabled before parsing, so they become usable
                    // again even when the response is rejected or malformed.
                    prevPageButton.setEnabled(true);
                    nextPageButton.setEnabled(true);
                    firstPageButton.setEnabled(true);
                    lastPageButton.setEnabled(true);
                    loadChapterPage((String) data);
                }
                break;
                // 선호작 등록/해제
                case 20:
                case 21: {
                    // Both bookmark codes share one handler, which uses the code to decide whether
                    // the count goes up or down.
                    applyBookmarkResult(requestCode, (String) data);
                }break;
            }
        } catch (Exception e) {
            // A JSONException or cast failure from any handler is only logged, leaving the screen
            // as it stood when the failure happened.
            e.printStackTrace();
        }
    }

    // 관심 작품 처리 결과를 반영한다.
    public final void applyBookmarkResult(int requestCode, String data)
    throws JSONException
    {
        Button btnBookmark = (Button)findViewById(R.id.btnBookmark);
        // Re-enabled whatever the outcome, so a failed toggle can be retried.
        btnBookmark.setEnabled(true);
        JSONObject jsonData  = new JSONObject(data);
        int        jsonResult    = jsonData.getInt("result");
        if(jsonResult!=1)
            return;
        // Flips the local flag instead of reading the new state from the reply.
        bookmarked = !bookmarked;
        btnBookmark.setText(bookmarked ? "선호작 해제" : "선호작 등록");
        // 선호작 수 갱신
        switch (requestCode) {
            case 20: {
                book.bookmarkCount++;
                updateStats();
            } break;
            case 21: {
                book.bookmarkCount--;
                // Removal never drives the displayed count below zero, so 0 stays 0.
                if(book.bookmarkCount <0) book.bookmarkCount =0;
                updateStats();
            } break;
        }
    }
}
