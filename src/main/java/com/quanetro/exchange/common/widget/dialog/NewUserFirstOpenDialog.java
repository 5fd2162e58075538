/*
 * Full-image dialog with a close icon: a tap on the image or the icon closes it by default, and
 * every dismissal, whatever its cause, first notifies an optional cancel listener. setNewUserClick
 * swaps the image's action for a caller's, after which a tap on the image no longer closes the
 * dialog unless that listener does.
 */
package com.quanetro.exchange.common.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.quanetro.exchange.R;

public class NewUserFirstOpenDialog extends BasicDialog {
    public void setNewUserClick(View.OnClickListener listener){
        if(this.ivBg != null){
            ivBg.setOnClickListener(listener);
        }
    }

    public interface DialogCancelListener{
        void cancelDialog();
    }

    private ImageView ivBg;
    private ImageView ivCancel;
    /**
     * Optional; while null, dismissals are not reported to anyone.
     */
    private DialogCancelListener dialogCancelListener;

    public NewUserFirstOpenDialog(Context context, int layout, int style, int gravity) {
        super(context, layout, style, gravity);
        initView();
    }

    public NewUserFirstOpenDialog(Context context) {
        super(context, R.layout.dialog_new_user_first_open, R.style.dialog, Gravity.CENTER);
        initView();
    }

    private void initView() {
        ivBg = (ImageView) findViewById(R.id.iv_dialog_newUserFirstOpen);
        ivCancel = (ImageView) findViewById(R.id.iv_dialog_newUserFirstOpen_cancel);



        ivBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public void setDialogCancelListener(DialogCancelListener dialogCancelListener){
        this.dialogCancelListener = dialogCancelListener;
    }

    /**
     * The callback runs before the window closes, once per dismiss call, for the close icon, the
     * default image tap and any direct dismiss alike.
     */
    @Override
    public void dismiss() {
        if(dialogCancelListener != null){
            dialogCancelListener.cancelDialog();
        }
        super.dismiss();
    }
}
