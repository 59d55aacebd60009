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
		// Both output sizes scale with ApiClient.getProfileImageDrainage; a value of 2 gives 400
		// by 400.
		WebUserActivity.pickImageOf(activity, 1, 1, 1,
				ApiClient.getProfileImageDrainage(activity) * 200, ApiClient.getProfileImageDrainage(activity) * 200);
	}

}
