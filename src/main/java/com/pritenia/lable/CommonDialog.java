/*
 * Shows a confirmation dialog whose icon, title and description come from a DialogEnum value, and
 * reports which of its two buttons was tapped. The constructor copies the enum's fields, and
 * onCreate, which the framework runs on the first show, binds them to the dialog_common layout.
 * show(listener) stores the listener, displays the dialog and then sizes its window. Taps on allow
 * and cancel only reach the listener; the dialog never dismisses itself, so the listener has to.
 */
package com.pritenia.lable;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pritenia.R;
import com.pritenia.util.DialogEnum;

public class CommonDialog extends Dialog implements View.OnClickListener{

    private DialogListener mListener;

    private int mIcon;
    private String mTitle ;
    private String mDescribe ;

    public CommonDialog(@NonNull Context context, DialogEnum dialogEnum) {
        super(context, R.style.commonDialog);
        this.mIcon = dialogEnum.icon;
        this.mTitle = dialogEnum.title;
        this.mDescribe = dialogEnum.describe;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.allow).setOnClickListener(this);

        ImageView icon = findViewById(R.id.icon);
        TextView title = findViewById(R.id.title);
        TextView describe = findViewById(R.id.describe);

        icon.setImageResource(mIcon);
        title.setText(mTitle);
        describe.setText(mDescribe);
        // A tap outside the window does not close it, so that tap never ends the dialog without a
        // button choice.
        setCanceledOnTouchOutside(false);
    }

    public void show(DialogListener listener){
        this.mListener = listener;
        super.show();

        // Sizing runs after super.show() on every call; on a 1080-pixel-wide display the width
        // becomes (int)(1080 * 0.7) = 756 pixels, centered.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 70% of the screen width
        layoutParams.width = (int) (dialogWindow.getWindowManager().getDefaultDisplay().getWidth() * 0.7);
        dialogWindow.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.allow:
                // With no listener stored, as after a plain show() call, a tap does nothing.
                if (mListener != null){
                    mListener.allow();
                }
                break;
            case R.id.cancel:
                if (mListener != null){
                    mListener.cancel();
                }
                break;

        }
    }

    public interface DialogListener{
        void allow();
        void cancel();
    }
}
