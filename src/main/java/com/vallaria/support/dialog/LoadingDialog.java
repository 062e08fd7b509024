/*
 * Builds a title-less, non-cancellable dialog whose only content is a ProgressBar spinner; the
 * private constructor leaves Builder.create as the only way to get one, and it applies these
 * settings before returning.
 */
package com.vallaria.support.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 请求时显示的加载框: 一个不可取消的进度圈
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            // Must run before setContentView, because a Dialog rejects window features once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(context));
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
