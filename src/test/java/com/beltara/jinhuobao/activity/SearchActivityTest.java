/*
 * Exercises the search screen against the test server: the hot and history tag panels, a tag
 * search, adding a result to the cart twice, clearing the history, and a next page that fails
 * once. tags flattens a panel's rows of tag views in order, texts reads their labels, and count
 * reads the quantity shown on the second visible list row.
 */
package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivityTest extends ScreenTest {

    /** The tags a panel shows, row by row. */
    private static List<TextView> tags(ViewGroup panel) {
        List<TextView> tags = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Each child of the panel is a row of tag views, so the two loops give the tags left
            // to right, top row first.
            ViewGroup row = (ViewGroup) panel.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                tags.add((TextView) row.getChildAt(j));
            }
        }
        return tags;
    }

    private static List<String> texts(ViewGroup panel) {
        List<String> texts = new ArrayList<>();
        for (TextView tag : tags(panel)) {
            texts.add(tag.getText().toString());
        }
        return texts;
    }

    private static String count(ListView list) {
        // Child 1 is the second visible row, the one the add test taps.
        return ((TextView) list.getChildAt(1).findViewById(R.id.txt_prod_count)).getText().toString();
    }

    @Test
    public void tagsHistoryResultsAndAddToCart() {
        Store.User user = signIn();
        // Seeded on the server before the screen loads, so the history panel shows it.
        user.searchHistory.add("康师傅");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.ly_hot);
        ViewGroup history = (ViewGroup) search.findViewById(R.id.ly_history);
        // Tags arrive after a request, so the test waits for the hot panel before reading either
        // panel.
        await(() -> hot.getChildCount() > 0);
        assertEquals(Arrays.asList("农夫山泉", "啤酒", "方便面"), texts(hot));
        assertEquals(Arrays.asList("康师傅"), texts(history));

        // a hot tag searches for itself: the two beers, with the keyword shown above them
        tags(hot).get(1).performClick();
        ListView list = (ListView) search.findViewById(R.id.lst_products);
        await(() -> list.getChildCount() == 2);
        assertEquals("啤酒", ((TextView) search.findViewById(R.id.txt_search_content)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ly_search_result).getVisibility());

        // adding through the list's buttons reaches the cart: once new, then as a quantity change
        list.getChildAt(1).findViewById(R.id.img_prod_add).performClick();
        await(() -> "1".equals(count(list)));
        list.getChildAt(1).findViewById(R.id.img_prod_add).performClick();
        await(() -> "2".equals(count(list)));
        // The cart held nothing before, so its only line is the one the two taps built.
        Store.CartLine line = user.cart.values().iterator().next();
        assertEquals("青岛啤酒纯生", line.product.name);
        assertEquals(2, line.number);

        // back to the tags: the search joined the history, and deleting empties it
        search.findViewById(R.id.txt_search_content).performClick();
        await(() -> texts(history).size() == 2);
        // The new search sits before the older one.
        assertEquals(Arrays.asList("啤酒", "康师傅"), texts(history));
        search.findViewById(R.id.img_delete).performClick();
        await(() -> history.getChildCount() == 0);
        assertTrue(user.searchHistory.isEmpty());
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        signIn();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Lets the screen's first requests finish before the search is typed and submitted.
        settle();
        ((EditText) search.findViewById(R.id.edit_search)).setText("水");
        search.findViewById(R.id.txt_title_right).performClick();
        settle();
        ListView list = (ListView) search.findViewById(R.id.lst_products);
        // The first page brings 10 rows; after scrolling to row 9 with the next page failing once,
        // one more row arrives, so the failed page was requested again.
        assertEquals(10, list.getCount());
        scrollOnceOffline(list, 9);
        assertEquals(11, list.getCount());
    }
}
