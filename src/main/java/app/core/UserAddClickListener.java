package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

public class UserAddClickListener implements View.OnClickListener {

	public final WebUserActivity activity;
	
	public UserAddClickListener(WebUserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Both output sizes scale with DataLoader.getProfileImageDrainage; a value of 2 gives 400
		// by 400.
		WebUserActivity.showImageCropper(activity, 1, 1, 1,
				DataLoader.getProfileImageDrainage(activity) * 200, DataLoader.getProfileImageDrainage(activity) * 200);
	}

}
