package shawn.xiafei.iwust.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Một callback phân tích nội dung phản hồi thành tài liệu
 */
public abstract class DocumentCallback<Result> extends ResultCallback<Result> {

    /**
     * Final: the whole body is read into a string on OkHttp's thread; subclasses implement only
     * parseDocument.
     */
    @Override
    protected final Result parseBody(Call call, ResponseBody body) throws IOException {
        return parseDocument(Jsoup.parse(body.string()));
    }

    /**
     * Phân tích Document
     *
     * @param doc Document
     * @return Đối tượng kết quả
     */
    protected abstract Result parseDocument(Document doc);

    @Override
    protected abstract void onComplete(Call call, Throwable e, Result result);
}
