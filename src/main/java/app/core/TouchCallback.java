package app.core;

public interface TouchCallback
{
    /*
     * onDragStart - 화면을 터치하고 드래그가 시작될 때 호출됨.
     */
    void onDragStart(float x, float y);

    /*
     * onDragMove - 화면을 드래그 할 때 호출됨.
     * 드래그로 간주되면 true, 무시할 경우 false 리턴.
     */
    boolean onDragMove(float dx, float dy, float ds);

    /*
     * onDragEnd - 화면 터치가 끝날 때 호출됨.
     * 드래그 중이었음을 알려줌.
     */
    void onDragEnd(float dx, float dy);

    /*
     * onFling2 - 드래그로 플링 감지시 호출.
     * 컨트롤할 경우 true, 무시할 경우 false 리턴.
     */
    boolean onFling2(float dx, float dy);


    /*
     * 현재 터치를 클리어함.
     */
    void clearGesture();

    /*
     * 취소
     */
    void onCancel();
}
