package com.welderio.valrato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * 리스너 호출 없이 체크 상태를 바꿀 수 있는 체크박스
 */
public class SafeCheckBox extends AppCompatCheckBox {
	/**
	 * The listener is kept here because the framework offers no getter for it, and
	 * setCheckedSilently needs it to re-attach.
	 */
	public CompoundButton.OnCheckedChangeListener checkedListener;
	public SafeCheckBox(Context context) {
		super(context);
	}

	public SafeCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SafeCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 체크 상태를 변경함. keepListener가 false면 설정된 리스너를 호출하지 않음
	 * @param newChecked 체크 여부 (체크시 true)
	 * @param keepListener  변경 시 리스너를 호출할 것인지 여부
	 */
	public void setCheckedSilently(boolean newChecked, boolean keepListener) {
		// The listener is detached around setChecked so the change fires no callback, then
		// restored. The calls go to super so checkedListener itself is not overwritten with null.
		if(!keepListener) {
			super.setOnCheckedChangeListener(null);
			super.setChecked(newChecked);
			super.setOnCheckedChangeListener(checkedListener);
		} else {
			super.setChecked(newChecked);
		}
	}

	/**
	 * CompoundButton.OnCheckedChangeListener를 기억해둠
	 * @param listener OnCheckedChangeListener 이벤트 처리용 리스너
	 */
	@Override
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkedListener = listener;

		super.setOnCheckedChangeListener(listener);
	}
}
