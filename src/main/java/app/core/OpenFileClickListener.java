/*
 * Opens FileSelectActivity from the chapter editor. It passes the activity's filePath, extraValue
 * and rootDir plus an extension selector of 2, and starts it for a result with request code 4.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.welderio.valrato.FileSelectActivity;
import com.welderio.valrato.WebUserActivity;

    public class OpenFileClickListener implements View.OnClickListener {
        public final WebUserActivity.ChapterEditor holder;

        public OpenFileClickListener(WebUserActivity.ChapterEditor outer) {
            holder = outer;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(holder.activity, FileSelectActivity.class);
            intent.putExtra("PATH", ((WebUserActivity) holder.activity).filePath);
            intent.putExtra("EXT_ROOT", ((WebUserActivity) holder.activity).extraValue);
            intent.putExtra("PATH_ROOT", ((WebUserActivity) holder.activity).rootDir);
            intent.putExtra("FIND_EXTENSION", 2);
            holder.activity.startActivityForResult(intent, 4);
        }
    }
