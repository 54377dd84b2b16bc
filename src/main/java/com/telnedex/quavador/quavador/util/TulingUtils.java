/*
 * Sends a user's utterance to the Tuling API and turns the reply into speech text for the
 * callback. Link replies also open a browser page, and train and menu replies also open ACT_Train.
 * getSpeackContent stores the utterance and issues the request, and the response is routed through
 * analysisData by result code. Each handled branch goes through onText, so the callback always
 * receives cleaned text. A network failure or a null reply speaks the tip_network_weak_speak
 * string instead.
 */
package com.telnedex.quavador.quavador.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyrolor.AppManager;
import com.cyrolor.network.http.HttpRequest;
import com.cyrolor.stub.speech2.ACT_Train;
import com.cyrolor.stub.speech2.R;
import com.cyrolor.stub.speech2.network.api.TulingApi;
import com.cyrolor.stub.speech2.network.bean.ResTuling;

public class TulingUtils {
    /**
     * NEWS_CODE has no branch in analysisData, so such replies, like any unlisted code, produce no
     * callback.
     */
    public static final int REQUEST_ERROR_CODE = 40004;
    public static final int TEXT_CODE = 100000;
    public static final int URL_CODE = 200000;
    public static final int NEWS_CODE = 302000;
    public static final int TRAIN_CODE = 305000; // 列车
    public static final int MENU_CODE = 308000; // 菜谱

    public interface TulingCallback {
        void onSpeackText(String speackText, boolean isHide);
    }

    private TulingCallback mTulingCallback = null;
    private Context mContext = null;
    /**
     * Holds the last utterance sent. A newer call overwrites it, so ACT_Train receives whichever
     * query was sent most recently.
     */
    private String mInfo = null;

    public TulingUtils(Context context, TulingCallback callback) {
        mTulingCallback = callback;
        mContext = context;
    }

    public void getSpeackContent(String info) {
        // Without a callback no request is made, since there is nowhere to deliver the result.
        if (mTulingCallback != null) {
            mInfo = info;
            TulingApi.getInstance().tulingRequest(info, new HttpRequest.HttpRequestCallback<ResTuling>(new ResTuling()){

                @Override
                public void onSuccess(ResTuling ret) {
                    if (ret != null) {
                        analysisData(ret);
                    } else {
                        sendError();
                    }
                }

                @Override
                public void onFailure(HttpRequest.HttpError err) {
                    sendError();
                }});
        }
    }

    private void sendError() {
        if (mTulingCallback != null) {
            mTulingCallback.onSpeackText(mContext.getString(R.string.tip_network_weak_speak),
                    false);
        }
    }

    private void analysisData(ResTuling ret) {
        if (mTulingCallback != null) {
            switch (ret.getCode()) {
                case REQUEST_ERROR_CODE:
                    // This branch calls setAccount(1) and speaks nothing, so the caller gets no
                    // callback for this reply.
                    TulingApi.getInstance().setAccount(1);
                    break;
                case TEXT_CODE:
                    onText(ret.getText(), false);
                    break;

                case URL_CODE:
                    onBrowser(ret);
                    break;
                case TRAIN_CODE: // 列车
                    onTrain(ret);
                    break;
                case MENU_CODE: // 菜谱
                    onMenu(ret);
                    break;
            }
        }
    }
    
    private void onText(String text, boolean isHide) {
        // Removes <br> and replaces / and - with the month and arrive string resources. The
        // tuling_machine replacement runs before the tuling one; if tuling's text appeared inside
        // tuling_machine's, swapping the two would stop the longer one from matching.
        String s = text.replace("<br>", "").replace("/", getString(R.string.month))
	            .replace("-", getString(R.string.arrive))
	            .replace(getString(R.string.tuling_machine),
	                    NameUtils.getInstance().getWakeUpName())
	                .replace(getString(R.string.tuling), getString(R.string.xiaole));
        
        mTulingCallback.onSpeackText(s, isHide);
    }

    private void onBrowser(ResTuling ret) {
        // isHide is true for link, train and menu replies, the kinds that also open a screen.
        onText(ret.getText(), true);
        openBrowser(ret.getUrl());
    }

    private void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is required when starting an activity from a Context that may not be an
        // Activity, such as the application or a service.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(it);
    }

    private void onMenu(ResTuling data) {
        onText(data.getText(), true);
        // Menu replies reuse the same ACT_Train screen as train replies.
        gotoTrainActivity(data);
    }

    private void onTrain(ResTuling data) {
        onText(data.getText(), true);
        gotoTrainActivity(data);
    }

    private void gotoTrainActivity(ResTuling ret) {
        // The full reply is stored in AppManager before the activity starts so that ACT_Train can
        // read it. Only the utterance travels as the info extra.
        AppManager.getAppManager().setData(ret);
        Intent intent = new Intent(mContext, ACT_Train.class);
        intent.putExtra("info", mInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private String getString(int id) {
        return mContext.getString(id);
    }
}
