/*
 * A loading dialog built on the shared dialog style. onCreate inflates the loading layout and
 * caches the prompt text, background container and progress bar, which the later methods rely on.
 * Because those views are only looked up in onCreate, setBgVisibility needs the dialog to have
 * been created first. showDialog calls show() before touching the prompt text so that creation has
 * already happened.
 */
package com.cyrolor.uibase;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class LoadingDialog extends Dialog
{
    private TextView myContentTextView = null;
    private RelativeLayout mLoadingBg = null;// 背景
    
    private ProgressBar mProgressBar = null;// 进度条


    public LoadingDialog(Context context)
    {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        myContentTextView = (TextView) findViewById(R.id.loading_prompt_textview);
        mLoadingBg = (RelativeLayout) findViewById(R.id.loading_dialog);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
    }
    
    public void setBgVisibility(boolean isVisibility){
    	// Hiding the background makes it transparent, swaps in loading_progress as the
    	// indeterminate animation and shrinks the bar to 38 by 38 raw pixels, since LayoutParams
    	// sizes are in pixels.
    	if (!isVisibility) {
    		mLoadingBg.setBackgroundColor(Color.TRANSPARENT);
    		Drawable drawable = getContext().getResources().getDrawable(R.drawable.loading_progress);
    		mProgressBar.setIndeterminateDrawable(drawable);
    		ViewGroup.LayoutParams params = mProgressBar.getLayoutParams();
			params.width = 38;
			params.height = 38;
			mProgressBar.setLayoutParams(params);
		}else{
			// Showing the background again only restores the background resource; the progress
			// drawable and the 38-pixel size set above stay as they are.
			mLoadingBg.setBackgroundResource(R.drawable.loading_dialog_bg);
		}
    }

    public void showDialog(CharSequence message, boolean isRobFocus)
    {
        show();
        // isRobFocus decides whether a touch outside the dialog cancels it.
        setCanceledOnTouchOutside(isRobFocus);
        myContentTextView.setText(message);
    }

    /**
     * The prompt text keeps its last value.
     */
    public void showDialog(boolean isRobFocus)
    {
        show();
        setCanceledOnTouchOutside(isRobFocus);
    }
    
    public void hideDialog(){
    	dismiss();
    }
}
