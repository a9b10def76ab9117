/*
 * Shows a search screen whose results are rebuilt whenever the user types or submits a query. Both
 * query callbacks trim the text, clear the result container, ask BookletStore for a list of
 * booklet groups and add one ItemCardView per booklet. Only the first card of each group shows the
 * initial-symbol badge. A back button closes the screen, and the search box's inner plate is made
 * transparent through reflection when the screen is set up.
 */
package cn.elrario.bambooslip;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import cn.elrario.bambooslip.widget.ItemCardView;
import cn.elrario.bambooslip.data.Booklet;
import cn.elrario.bambooslip.data.BookletStore;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SearchItemActivity extends AppCompatActivity {
    //去除SearchView背景
    private void clearSearchPlateBackground(SearchView searchView) {
        // Reaches the private mSearchPlate field of the SearchView's runtime class by reflection;
        // if that field is absent or is not a View, the exception is printed and the search box
        // simply keeps its default background.
        Class<?> cls = searchView.getClass();
        try {
            Field field = cls.getDeclaredField("mSearchPlate");
            field.setAccessible(true);
            ((View) field.get(searchView)).setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_item);

        //返回按钮
        ImageView back = findViewById(R.id.search_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //搜索框
        final SearchView searchView = findViewById(R.id.search_action);
        clearSearchPlateBackground(searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // A query of only spaces becomes empty here, so for example "   " clears the list
                // without calling the store.
                newText = newText.trim();
                LinearLayout content = findViewById(R.id.search_content);
                content.removeAllViews();
                ArrayList<ArrayList<Booklet>> searchResult;
                if ("".equals(newText)) {
                    searchResult = new ArrayList<>();
                } else {
                    searchResult = BookletStore.searchBooklets(SearchItemActivity.this, newText);
                }
                // index restarts at 0 for every inner list, so groups of sizes 3 and 2 give five
                // cards, with badges on the first and the fourth.
                for (ArrayList<Booklet> booklets : searchResult) {
                    int index = 0;
                    for (Booklet booklet : booklets) {
                        View view;
                        if (index == 0) {
                            view = new ItemCardView(SearchItemActivity.this, booklet, true);
                        } else {
                            view = new ItemCardView(SearchItemActivity.this, booklet, false);
                        }
                        content.addView(view);
                        index++;
                    }
                }
                // Returning false lets the SearchView carry on with its default submit handling
                // after the list has been rebuilt.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Repeats the submit steps so the list follows every keystroke; any change to
                // these steps has to be made in both callbacks to keep them in step.
                newText = newText.trim();
                LinearLayout content = findViewById(R.id.search_content);
                content.removeAllViews();
                ArrayList<ArrayList<Booklet>> searchResult;
                if ("".equals(newText)) {
                    searchResult = new ArrayList<>();
                } else {
                    searchResult = BookletStore.searchBooklets(SearchItemActivity.this, newText);
                }
                for (ArrayList<Booklet> booklets : searchResult) {
                    int index = 0;
                    for (Booklet booklet : booklets) {
                        View view;
                        if (index == 0) {
                            view = new ItemCardView(SearchItemActivity.this, booklet, true);
                        } else {
                            view = new ItemCardView(SearchItemActivity.this, booklet, false);
                        }
                        content.addView(view);
                        index++;
                    }
                }
                return false;
            }
        });
    }
}
