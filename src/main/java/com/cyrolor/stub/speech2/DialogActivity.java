/*
 * Shows a non-cancelable single-choice list of app names taken from the launching intent and
 * reports the chosen index through a DialogCallback taken from AppManager's shared data. A new
 * intent replaces the dialog on screen. A STRING_CLOSE_DIALOG_BROADCAST dismisses it and finishes
 * the activity. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.cyrolor.stub.speech2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;

import com.cyrolor.AppManager;

public class DialogActivity extends Activity {
    public final static String TAG = DialogActivity.class.getName();
    public static final String STRING_CLOSE_DIALOG_BROADCAST = "com.speech.action.closedialog";
    private String[] mPacketList;
    private ActionReceiverMain mActionReceiver = null;

    AlertDialog mDialog = null;
    public DialogCallback mDialogCallback = null;

    public interface DialogCallback {
        void onClick(int position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // The launcher must place a DialogCallback in AppManager's data first; if it is null, item
        // clicks are ignored, and data of another type makes this cast throw.
        mDialogCallback = (DialogCallback) AppManager.getAppManager().getData();
        onShowDialog(getIntent());

        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(STRING_CLOSE_DIALOG_BROADCAST);
        mActionReceiver = new ActionReceiverMain();
        registerReceiver(mActionReceiver, filter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        onShowDialog(intent);
        super.onNewIntent(intent);
    }

    private void onShowDialog(Intent intent) {
        // The index sent to the callback is a position in the name list, which is expected to line
        // up with this package list.
        mPacketList = intent.getStringArrayExtra("select_packet_list");

        // Dismissing the old dialog keeps a single dialog on screen when onNewIntent shows a new
        // list.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        String[] appNameList = intent.getStringArrayExtra("select_appname_list");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back cannot close it, and picking an item does not dismiss it either; only the close
        // broadcast does.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.title_select_dialog))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(appNameList, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDialogCallback != null) {
                            mDialogCallback.onClick(which);
                        }
                    }
                });
        mDialog = builder.create();
        mDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dialog, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mActionReceiver);
        super.onDestroy();
    }

    // Action广播接受器
    public class ActionReceiverMain extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions are ignored, because the filter holds only this one.
            if (STRING_CLOSE_DIALOG_BROADCAST.equals(action)) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                finish();
            }
        }
    }
}
