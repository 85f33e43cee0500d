/*
 * Uploads one local file for a list row to Qiniu storage and reports progress and the result back
 * through Android handlers. doInBackground fetches an upload token, then UploadFile picks the path
 * to send (a compressed JPEG copy for images when compression is on, otherwise the original),
 * builds a unique key and calls UploadManager.put. Progress callbacks feed mHandler, which moves
 * the row's ProgressBar and percent label forward. The completion callback posts a map describing
 * the stored file to the caller's handler. The IsCancelled flag is polled by the upload's
 * cancellation signal, so setting it from outside stops a running transfer.
 */
package com.belrimex.www.actupload;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.belrimex.www.data.XzAccessToken;
import com.belrimex.www.data.XzConfig;
import com.belrimex.www.utils.CommonUtils;
import com.belrimex.www.utils.CompressImageUtil;
import com.belrimex.www.utils.ToastUtils;
import com.belrimex.www.zww.KtKt;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class UploadTask extends AsyncTask<Void, Integer, String> {
    private UploadBeen uploadBeen;
    private Handler mCallHandler;
    private int position;

    /**
     * Polled by the UpCancellationSignal below; once it is true, the UploadManager treats the
     * transfer as cancelled.
     */
    boolean IsCancelled = false;
    public boolean IsCancelled() {
        return IsCancelled;
    }
    public void setIsCancelled(boolean isCancelled) {
        IsCancelled = isCancelled;
    }

    private ProgressBar progress;
    private TextView cancel;
    private TextView percent;
    UploadTask(UploadBeen uploadBeen,int position,ProgressBar progress,TextView cancel,TextView percent,Handler mCallHandler){
        this. uploadBeen = uploadBeen;
        this.progress = progress;
        this.cancel = cancel;
        this.percent = percent;
        this.mCallHandler = mCallHandler;
        this.position = position;
    }
    /**
     * Highest percentage shown so far; a progress message with a lower or equal value does not
     * move the widgets, so the bar never goes backward.
     */
    int num = 0;
    /**
     * Created when the task is constructed, so it handles messages on the constructing thread's
     * looper and updates the row widgets there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            KtKt.log("UploadFile msg.arg1: " + msg.arg1);
            if(msg.arg1>num){
                num=msg.arg1;
                progress.setProgress(num);
                percent.setText(num+"%");
            }
            // At 100 the bean is marked complete, the cancel label's text is switched and the bar
            // is reset to 0; any further message at 100 repeats these steps.
            if(num ==100){
                uploadBeen.setProgress(100);
                cancel.setText("删除");
                progress.setProgress(0);
            }
        }
    };
    @Override
    protected String doInBackground(Void... voids) {
        getUploadToken();
        return null;
    }

    private void getUploadToken() {
        XzAccessToken.getUploadToken(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String token) {
                try {
                    UploadFile(token);
                } catch (IOException e) {
                    // The row gets no completion message; the user is told the upload failed.
                    e.printStackTrace();
                    ToastUtils.showShort(CommonUtils.getContext(), "上传失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed token fetch only shows a toast, and no message reaches mCallHandler.
                ToastUtils.showShort(CommonUtils.getContext(), "上传失败");
            }

            @Override
            public void onComplete() {
            }
        });

    }

    private void UploadFile(String token)  throws IOException {
        final String localPath = uploadBeen.getPath();
        File file = new File(localPath);
        String mPath="";
        // Compression applies only to images: media type "img" writes a compressed copy to
        // tempimg<position>.jpg on external storage, so rows at different positions use different
        // temp files, while "video" uploads the original path.
        if(uploadBeen.isCompress()) {
            if (uploadBeen.getMediaType().equals("img")) {
                mPath = Environment.getExternalStorageDirectory() + "/tempimg" + position + ".jpg";
                if (file.exists()) {
                    // The compressed bytes are copied to the temp file in 1024-byte chunks; if the
                    // source file is missing, mPath still names the temp path but nothing is
                    // written to it.
                    byte[] bs = CompressImageUtil.getimage(localPath);
                    InputStream is = new ByteArrayInputStream(bs);
                    try {
                        OutputStream fos = new FileOutputStream(mPath);
                        byte[] buf = new byte[1024];
                        int len = -1;
                        while ((len = is.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        fos.close();
                        is.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(CommonUtils.getContext(), "上传失败");
                        return;
                    }
                }
            } else if (uploadBeen.getMediaType().equals("video")) {
                mPath = localPath;
            } else {
                mPath = null;
            }
        }else{
            mPath = localPath;
        }
        //生成一个随机数 (99999 ~ 111109)
        Random r = new Random();
        // nextInt(11111) yields 0 to 11110, so the suffix runs from 99999 to 111109, five or six
        // digits.
        int num = 99999 + r.nextInt(11111);
        File upload_file = new File(mPath);
        // The extension is the text after the last dot of the original name, even when a
        // compressed JPEG is sent: with a time of 1234 ms and a suffix of 100004, "photo.jpg"
        // gives key "1234100004.jpg"; a name without a dot yields the whole name.
        final String[] names = file.getName().split("\\.");
        //文件名 时间毫秒+随机数+原扩展名
        final String key = String.valueOf(System.currentTimeMillis()) + num+"."+names[names.length - 1];

        try {
            UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String mKey, double percent) {
                // Marks the bean as uploading on every progress callback.
                uploadBeen.setUpload(true);
                    Message mess = mHandler.obtainMessage();
                    // percent arrives as a fraction, so 0.456 becomes 45 after truncation; the
                    // value travels through mHandler so the widgets are updated on its thread.
                    mess.arg1 = (int) (percent * 100);
                    mHandler.sendMessage(mess);
                }
            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return IsCancelled();
                }
            });

            UploadManager uploadManager = new UploadManager();
            uploadManager.put(mPath, key, token, new UpCompletionHandler() {
                @Override
                public void complete(String k, ResponseInfo info, JSONObject response) {
                    KtKt.log("UploadFile complete key = " + k);
                    // A failed response only shows a toast; mCallHandler receives messages for
                    // successful uploads alone.
                    if (!info.isOK()) {
                        ToastUtils.showShort(CommonUtils.getContext(), "上传失败");
                        return;
                    }
                    // "postion" is the key as it stands and must match the receiver.
                    Map<String, Object> datamap = new HashMap<>();
                    // "name" and "extensions" come from the original file and "size" from the file
                    // actually uploaded, so a compressed image reports its compressed size; "src"
                    // joins the configured base URL with the key the server returned.
                    datamap.put("name", file.getName());
                    datamap.put("file", key);
                    datamap.put("extensions",names[names.length - 1]);
                    datamap.put("size", upload_file.length());
                    datamap.put("src", XzConfig.xzQiNiuUrl+k);
                    datamap.put("thumb", "");
                    datamap.put("postion", position);
                    Message msg = Message.obtain();
                    // A what of 0 with the map as obj is the success message the caller's handler
                    // receives.
                    msg.what = 0;
                    msg.obj = datamap;
                    mCallHandler.sendMessage(msg);
                }
            }, options);
        }catch(Exception e){
            ToastUtils.showShort(CommonUtils.getContext(),"上传失败");
        }
    }

}
