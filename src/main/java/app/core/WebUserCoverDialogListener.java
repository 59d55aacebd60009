/*
 * Offers two ways to set a book cover: pick a gallery image, or pick one and crop it to a fixed
 * size. Both start from the book editor's activity, and the results come back to that activity.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welderio.valrato.WebUserActivity;

public class WebUserCoverDialogListener implements View.OnClickListener {

    public final WebUserActivity.BookEditor holder;

    public WebUserCoverDialogListener(WebUserActivity.BookEditor holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        String[] cates = {"이미지 가져오기", "이미지 가져오기 & 자르기"};
        AlertDialog.Builder db = new AlertDialog.Builder(holder.activity).setTitle("표지 설정");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
                        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 6 marks this plain pick when its result returns to the
                        // activity.
                        holder.activity.startActivityForResult(intent, 6);
                        break;
                    case 1:
                        // The crop size is 160 by 200 times getCoverImageDrainage, so a factor of
                        // 2 gives 320 by 400, always a 4:5 ratio. The values 3, 4 and 5 go to
                        // pickImageOf as given. This also needs holder.activity to be a
                        // WebUserActivity.
                        WebUserActivity.pickImageOf((WebUserActivity) holder.activity, 3, 4, 5, ApiClient.getCoverImageDrainage(holder.activity) * 160, ApiClient.getCoverImageDrainage(holder.activity) * 200);
                        break;
                }
            }
        };
        db.setItems(cates, listener).create().show();
    }
}
