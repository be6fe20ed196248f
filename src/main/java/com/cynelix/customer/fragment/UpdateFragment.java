/*
 * Shows the current version and, when the button is tapped, spins the image and posts that version
 * to the update endpoint through Retrofit. A successful reply with status true asks the user to
 * confirm; confirming starts an AsyncTask that downloads the APK to a fixed path and opens it with
 * an ACTION_VIEW intent typed as a package archive. Any other reply shows the server message or an
 * error alert. The spin and the loading text are shared state: error replies, failures and the end
 * of the download clear the text and stop the spin, which stopAnimation does five seconds after it
 * is called.
 */
package com.cynelix.customer.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.cynelix.customer.API.ApiClient;
import com.cynelix.customer.R;
import com.cynelix.customer.responseModel.UpdateAppResponce;
import com.cynelix.customer.utils.AlertUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View rootVidew,btnCheckForUpdate;
    private TextView version,txtLoading;
    private CircularImageView llImage;
    private AsyncTask<Void, Void, String> async;
    public UpdateFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UpdateFragment.
     */
    public static UpdateFragment newInstance(String param1, String param2) {
        UpdateFragment fragment = new UpdateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments go in a Bundle so the system can rebuild the fragment with them through the
        // empty public constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the bare constructor, which leaves
        // both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootVidew=inflater.inflate(R.layout.fragment_update, container, false);
        // initView reads views through rootVidew, so it must run after the inflate above.
        initView();
        return rootVidew;
    }

    private void initView() {
        version=rootVidew.findViewById(R.id.version);
        txtLoading = rootVidew.findViewById(R.id.txtLoading);
        // The text is fixed, and callAPI sends the same 1.5 as the version, so the two must change
        // together.
        version.setText("Current Version : 1.5");
        llImage=rootVidew.findViewById(R.id.llImage);
        btnCheckForUpdate =rootVidew.findViewById(R.id.btnCheckForUpdate);
        btnCheckForUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callAPI calls startAnimation as well; the second RotateAnimation simply replaces
                // the first one on the view.
                startAnimation();
                callAPI();
            }
        });

    }

    private void DownloadAPKAndUpdateApp() {
       // Kept in async so onDestroy can cancel the task if it is still running.
       async=new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                txtLoading.setText("Downloading new Update...");
            }
            @Override
            protected String doInBackground(Void... voids) {
                String filePath ="/sdcard/YourApp.apk";
                try {
                    URL url = new URL("https://downloads.example/apk/app-debug.apk");//Create Download URl
                    URLConnection c = url.openConnection();//Open Url Connection
                    c.connect();//connect the URL Connection
                    c.getContentLength();

                    // The stream is opened from the URL a second time, apart from the connection
                    // above; try-with-resources closes both streams even when a read or write
                    // throws.
                    try (InputStream input = new BufferedInputStream(url.openStream());
                         OutputStream output = new FileOutputStream(filePath)) {
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        // read fills up to 1024 bytes and returns -1 at the end of the stream;
                        // only the first count bytes are written, so a final short read of 300
                        // bytes writes 300 bytes, not the whole buffer.
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            output.write(data, 0, count);
                        }

                        output.flush();
                    }
                }
                catch (Exception e) {
                    Log.e("YourApp", "Well that didn't work out so well...");
                    Log.e("YourApp", e.getMessage());
                    // No path, so onPostExecute starts no installer on a missing or partial file.
                    return null;
                }

                // Reached only when the whole stream has been copied without an exception.
                return filePath;
            }

            @Override
            protected void onPostExecute(String path) {
                Log.e("path",""+path);
                // onPostExecute runs on the UI thread, so the views can be changed here; the spin
                // stops five seconds later.
                stopAnimation();
                txtLoading.setText("");
                if (path == null) {
                    AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), "The update could not be downloaded.").show();
                    return;
                }
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                // The package-archive MIME type lets the system send this intent to the package
                // installer.
                i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive" );
                Log.d("Lofting", "About to install new .apk");
                startActivity(i);
            }
       }.execute();
    }
    private void startAnimation()
    {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,.5f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        llImage.startAnimation(rotate);
    }
    private  void stopAnimation()
    {
        // The Handler binds to the looper of the calling thread, here the UI thread, so the
        // Runnable clears the animation there after 5000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                llImage.clearAnimation();
            }
        }, 5000);
    }
    private void callAPI() {
        HashMap<String, String> data = new HashMap<>();
        data.put("version", "1.5");
        txtLoading.setText("Please wait..");
        startAnimation();
        // enqueue runs the call off the UI thread, and Retrofit on Android delivers the callbacks
        // on the main thread, so they can change views directly.
        Call<UpdateAppResponce> call = ApiClient.getClient().getappUpdate(data);
        call.enqueue(new Callback<UpdateAppResponce>() {
            public UpdateAppResponce myresp;
            @Override
            public void onResponse(Call<UpdateAppResponce> call, Response<UpdateAppResponce> response) {
                // No alert once the user has left this screen.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    myresp = response.body();
                    // The message parts are joined with commas: a message of "a" and "b" becomes
                    // "a,b", which is shown when status is false.
                    String msg = TextUtils.join(",", response.body().getMessage());
                    if (myresp.isStatus())
                    {
                        // Only confirming starts the download; its onPostExecute is what clears
                        // the text and stops the spin.
                        AlertUtils.showSimpleAlertOkCancel(getActivity(), getString(R.string.app_name), "A new version is available. Do you want to update it now?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DownloadAPKAndUpdateApp();
                            }
                        });
                    }
                    else
                    {
                        stopAnimation();
                        txtLoading.setText("");
                        AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), msg).show();

                    }
                }
                else {
                    stopAnimation();
                    txtLoading.setText("");
                    AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), getString(R.string.server_error)).show();
                }
            }
            @Override
            public void onFailure(Call<UpdateAppResponce> call, Throwable t) {
                // t carries the network or conversion error; the user sees only the generic
                // server_error string.
                txtLoading.setText("");
                stopAnimation();
                if (!isAdded()) return;
                AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), getString(R.string.server_error)).show();
                Log.e("errrrrrr", t.toString());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // async is still null if no download was ever started.
        if(async!=null)
        {
            // cancel(true) interrupts the background thread, and a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so no installer is opened.
            async.cancel(true);
        }
    }
}
