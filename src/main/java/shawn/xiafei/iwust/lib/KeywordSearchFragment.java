/*
 * Shows a keyword field, a search button and a list of suggested keywords fetched from the library
 * catalogue's top-ten page. The button reads the trimmed field text, ignores it when empty, and
 * otherwise navigates to BLA with the text under the extras key "fieldValue". Tapping a suggestion
 * reuses that button path. Each resume refetches the suggestions and, on success, replaces the
 * list's contents.
 */
package shawn.xiafei.iwust.lib;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.List;

import org.jsoup.nodes.Element;

import shawn.xiafei.core.fragment.BaseFragment;
import shawn.xiafei.core.log.Logger;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.lib.adapter.StringAdapter;
import shawn.xiafei.iwust.net.ElementListCallback;
import shawn.xiafei.iwust.net.HttpClient;

public class KeywordSearchFragment extends BaseFragment {

    private EditText keywordEdit;
    private ImageButton searchButton;
    private AbsListView listView;

    /**
     * Holds the suggestion strings shown in listView; its items are what a tap copies into
     * keywordEdit.
     */
    private StringAdapter suggestionAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fl;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        keywordEdit = findView(R.id.etKeyword);
        searchButton = findView(R.id.btnSearch);
        listView = findView(R.id.listView);

        suggestionAdapter = new StringAdapter(getContext());
        listView.setAdapter(suggestionAdapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = keywordEdit.getText().toString().trim();
                Logger.logWithTag("onClick", "fieldValue = " + keyword);
                // An empty or blank keyword does nothing, with no message to the user.
                if (TextUtils.isEmpty(keyword)) {
                    return;
                }
                Bundle extras = new Bundle(1);
                extras.putString("fieldValue", keyword);
                navigateWithExtras(BLA.class, extras);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a suggestion searches for it directly
                keywordEdit.setText(suggestionAdapter.getItem(position));
                // performClick runs the listener above, so a suggestion goes through the same
                // empty check and navigation as typed text.
                searchButton.performClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Suggestions are fetched again on every call to onResume().
        loadTopTenKeywords();
    }

    /**
     * Sends a GET to ajax_topten_adv.php. The callback is built with the string "a", and
     * parseElement turns each element it receives into its text, giving one suggestion per
     * element.
     */
    private void loadTopTenKeywords() {
        HttpClient.getInstance().getAsync("http://www.lib.wust.edu.cn:8780/opac/ajax_topten_adv.php",
                new ElementListCallback<String>("a") {
                    @Override
                    protected String parseElement(Element element) {
                        return parseTopTen(element);
                    }

                    protected String parseTopTen(Element element) {
                        return element.text();
                    }

                    @Override
                    protected void onResult(String error, List<String> elements) {
                        // On error the message is logged and the suggestions already shown stay as
                        // they are.
                        if (error != null) {
                            Logger.logByClass(KeywordSearchFragment.class, "error = " + error);
                        } else {
                            // Cleared before adding so repeated resumes replace the suggestions
                            // instead of piling them up.
                            suggestionAdapter.clear();
                            suggestionAdapter.addAll(elements);
                            suggestionAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
