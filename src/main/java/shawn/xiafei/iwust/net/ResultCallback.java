/*
 * Base OkHttp callback that turns a successful response into a Result through parseBody. It
 * reports either that result or an error to onComplete on the main thread.
 */
package shawn.xiafei.iwust.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class ResultCallback<Result> implements Callback {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both callback methods are final, so subclasses can hook in only through parseBody and
     * onComplete.
     */
    @Override
    public final void onFailure(Call call, IOException e) {
        deliver(call, e, null);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (!response.isSuccessful()){
            response.close();
            // Failures are turned into exceptions, so onComplete always receives one shape on
            // error: a non-null e with a null result.
            deliver(call, new IOException("response code in [200,300)"), null);
            return;
        }
        ResponseBody body = response.body();
        if (body == null){
            deliver(call, new IOException("response.body is null."), null);
            return;
        }
        // Any exception from parseBody, not only IOException, is caught and delivered as the error
        // instead of escaping on the callback thread.
        try {
            deliver(call, null, parseBody(call, body));
        } catch (Exception e) {
            deliver(call, e, null);
        }
    }

    private void deliver(final Call call, final Throwable e, final Result result){
        handler.post(new Runnable() {
            @Override
            public void run() {
                onComplete(call, e, result);
            }
        });
    }

    /**
     * Thực hiện chuyển đổi [ResponseBody] thành đối tượng Kết quả,
     * chú ý việc này đang chạy trong luồng callback của Call.
     */
    protected abstract Result parseBody(Call call, ResponseBody body) throws IOException;

    /**
     * 回调完成 并且位于主线程
     * @param e 若不为null，则代表请求或解析有误
     * @param result 返回的结果
     */
    protected abstract void onComplete(Call call, Throwable e, Result result);
}
