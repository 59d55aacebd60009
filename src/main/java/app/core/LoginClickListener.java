/*
 * Checks the email and password fields of the web user screen and, when both are non-empty, starts
 * a login request through the activity's apiClient and shows a loading dialog.
 */
package app.core;

import android.view.View;
import android.widget.EditText;

import com.welderio.valrato.R;
import com.welderio.valrato.WebUserActivity;

public class LoginClickListener implements View.OnClickListener {
    public final WebUserActivity activity;
    
    public LoginClickListener(WebUserActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        EditText emailInput = (EditText) activity.findViewById(R.id.txtEmail);
        EditText passwordInput = (EditText) activity.findViewById(R.id.txtPassword);
        
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        // replace removes every space character, including ones inside the text, not only leading
        // or trailing ones; tabs and other whitespace stay.
        email = email.replace(" ", "");
        password = password.replace(" ", "");
        
        // Email is checked first, so with both fields empty only the email prompt toast appears.
        if (email.length() <= 0) {
            activity.showTextToast("이메일을 입력하세요.");
        } else if (password.length() <= 0) {
            activity.showTextToast("비밀번호를 입력하세요.");
        } else {
            activity.apiClient.requestUserLogin(email, password);
            WebUserActivity.showLoadingDialog(activity, "로그인중...");
        }
    }
}
