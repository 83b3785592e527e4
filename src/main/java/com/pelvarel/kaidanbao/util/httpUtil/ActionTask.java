package com.pelvarel.kaidanbao.util.httpUtil;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.util.LoadingDialog;
import com.pelvarel.kaidanbao.util.ShowDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one action off the main thread behind the loading dialog. A network failure, a syserror
 * (ShowDialog) and a refusal (result other than 1, with its msg) are shown; any other reply goes
 * to done on the main thread.
 */
public class ActionTask extends AsyncTask<Void, Void, JSONObject> {

    public interface Done {
        void run(JSONObject reply) throws JSONException;
    }

    private final Activity activity;
    private final String action;
    private final JSONObject json;
    private final boolean buy;
    private final Done done;
    private final String[] fields;
    private Dialog dialog;

    /** buy: the action lives on the member host (HttpUtils.doPostBuy); fields: name, value, name, value... */
    public ActionTask(Activity activity, String action, JSONObject json, boolean buy, Done done, String... fields) {
        this.activity = activity;
        this.action = action;
        this.json = json;
        this.buy = buy;
        this.done = done;
        this.fields = fields;
    }

    @Override
    protected void onPreExecute() {
        dialog = LoadingDialog.getLoadingDialog(activity);
        dialog.show();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            json.put("pelvarel", "20150107");
            for (int i = 0; i < fields.length; i += 2) {
                json.put(fields[i], fields[i + 1]);
            }
            return new JSONObject(buy ? HttpUtils.doPostBuy(action, json, 0) : HttpUtils.doPost(action, json, 0));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        LoadingDialog.setLoadingDialogDismiss(dialog);
        try {
            if (reply == null) {
                Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
            } else if (reply.has("syserror")) {
                ShowDialog.showPromptDialog(activity, Constants.accid, Constants.accname, reply.getString("syserror"));
            } else if (reply.optInt("result", 1) != 1) {
                Toast.makeText(activity, reply.optString("msg"), Toast.LENGTH_SHORT).show();
            } else {
                done.run(reply);
            }
        } catch (JSONException e) {
            Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
        }
    }
}
