/*
 * OkHttp callback that parses an HTML response with jsoup and selects elements through a chain of
 * CSS queries. It turns each selected element into an E through parseElement. It then hands either
 * the list or an error message to onResult on the main thread. Subclasses supply the selectors
 * through the constructor and implement the two abstract methods.
 */
package shawn.xiafei.iwust.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Một callback phân tích nội dung phản hồi thành danh sách phần tử
 */
public abstract class ElementListCallback<E> implements Callback {

    /**
     * Bound to the main looper, so every deliver lands on the UI thread whatever thread OkHttp
     * calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String[] selectors;
    private String selector;

    public ElementListCallback(String selector, String... selectors) {
        this.selector = selector;
        this.selectors = selectors;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(e.getMessage(), null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            deliver("response code in [200,300)", null);
            return;
        }
        ResponseBody body = response.body();
        if (body == null) {
            deliver("response.body is null.", null);
            return;
        }
        Elements elements = Jsoup.parse(body.string()).select(selector);
        // Each extra selector searches within the previous result; for example "table", then "tr",
        // then "td" narrows the result to cells of rows of tables.
        for (String query : selectors) {
            elements = elements.select(query);
        }
        List<E> list = new ArrayList<>(elements.size());
        for (Element element : elements) {
            // parseElement runs on the OkHttp callback thread, not the main thread.
            list.add(parseElement(element));
        }
        // A null message marks success, and the list is empty when nothing matched.
        deliver(null, list);
    }

    private void deliver(final String message, final List<E> elements){
        handler.post(new Runnable() {
            @Override
            public void run() {
                onResult(message, elements);
            }
        });
    }

    /**
     * @param element 元素
     * @return 解析完成的对象
     */
    protected abstract E parseElement(Element element);
    /**
     * @param message 若不为null，则代表请求或解析有误
     * @param elements 返回的元素列表
     */
    protected abstract void onResult(String message, List<E> elements);
}
