/*
 * Exercises the entry list end to end: saving and loading through BookletStore, MainActivity's
 * card list grouped by initial, and the add and edit forms. It also covers a card's expand, copy
 * and long-press menu, delete with confirmation, and search. save and stored are static and
 * package-visible, and BackupTest reuses save. Cards are collected through Ui.cards. badge reads
 * the drawable resource id Robolectric records for a card's letter background.
 */
package cn.elrario.bambooslip;

import static cn.elrario.bambooslip.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import cn.elrario.bambooslip.data.Booklet;
import cn.elrario.bambooslip.data.BookletStore;
import cn.elrario.bambooslip.data.KeyValue;
import cn.elrario.bambooslip.fingerprint.PinyinInitials;
import cn.elrario.bambooslip.widget.ItemCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.util.ReflectionHelpers;

/** The list, add, read, copy, edit, delete and search, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {
    /**
     * rows come in name/value pairs and are stored as KeyValue under keys 0, 1 and so on. For
     * example, ("PIN","1234","url","x") becomes {0: PIN=1234, 1: url=x}. An odd count makes rows[i
     * + 1] throw ArrayIndexOutOfBoundsException.
     */
    static void save(String name, String username, String password, String... rows) {
        TreeMap<Integer, KeyValue> entries = new TreeMap<>();
        for (int i = 0; i < rows.length; i += 2) {
            entries.put(i / 2, new KeyValue(rows[i], rows[i + 1]));
        }
        BookletStore.saveBooklet(new Booklet(name, username, password, entries), RuntimeEnvironment.getApplication());
    }

    static List<Booklet> stored() {
        // The loaded booklets are wrapped in a new ArrayList so callers can index them with get.
        return new ArrayList<>(BookletStore.loadBooklets(RuntimeEnvironment.getApplication()));
    }

    private static int badge(ItemCardView card) {
        return shadowOf(card.findViewById(R.id.symbolbackground).getBackground()).getCreatedFromResId();
    }

    /** Cursors and databases still open (a leaked one left behind may still be finalized). */
    private static int openGuards() {
        return ReflectionHelpers.<Set<?>>getStaticField(ShadowCloseGuard.class, "openCloseGuards").size();
    }

    /**
     * A long press on the card's select_item opens a menu dialog; idle lets it show before one of
     * its items is tapped.
     */
    private static void longPressMenu(ItemCardView card, int item) {
        card.findViewById(R.id.select_item).performLongClick();
        idle();
        tap(dialog(), item);
    }

    @Test
    public void startShowsCardsGroupedByInitialWithSeparatorsAndBadges() {
        save("banana", "b", "1");
        save("竹子", "z", "2");
        // "Apple" and "apricot" share group A whatever their case, and "竹子" falls under Z by its
        // pinyin initial.
        save("Apple", "a", "3");
        save("apricot", "a2", "4");
        MainActivity main = startMain();

        LinearLayout content = main.findViewById(R.id.content);
        // separator, A, A, separator, B, separator, Z
        assertEquals(7, content.getChildCount());
        for (int i : new int[]{0, 3, 5}) {
            assertFalse(content.getChildAt(i) instanceof ItemCardView);
        }
        List<ItemCardView> cards = cards(main, R.id.content);
        assertEquals("Apple", text(cards.get(0), R.id.item_name_label));
        assertEquals("A", text(cards.get(0), R.id.symbol));
        assertEquals(R.drawable.radius_a, badge(cards.get(0)));
        // Only the first card of a group shows the letter; the second A card shows an empty
        // symbol.
        assertEquals("", text(cards.get(1), R.id.symbol));
        assertEquals("B", text(cards.get(2), R.id.symbol));
        assertEquals("Z", text(cards.get(3), R.id.symbol));
        assertEquals(R.drawable.radius_z, badge(cards.get(3)));
        assertEquals("竹子", text(cards.get(3), R.id.item_name_label));
        // each card shows its layout once
        assertEquals(1, cards.get(0).getChildCount());
    }

    @Test
    public void addFromToolbarSavesEntryAndRefreshesList() {
        MainActivity main = startMain();
        menu(main, R.id.action_additem);
        AddItemActivity add = next(main, AddItemActivity.class);
        type(root(add), R.id.name_text, "邮箱");
        type(root(add), R.id.username_text, "me@mail.cn");
        type(root(add), R.id.password_text, "pw");
        // add_detail appends a blank name/value row to detail_linear.
        tap(root(add), R.id.add_detail);
        ViewGroup rows = add.findViewById(R.id.detail_linear);
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        ((android.widget.EditText) row.getChildAt(0)).setText("PIN");
        ((android.widget.EditText) row.getChildAt(1)).setText("1234");
        tap(root(add), R.id.add_confirm);

        assertTrue(add.isFinishing());
        List<ItemCardView> cards = cards(main, R.id.content);
        assertEquals(1, cards.size());
        assertEquals("邮箱", text(cards.get(0), R.id.item_name_label));
        // A Chinese name is grouped under its pinyin initial, here Y.
        assertEquals("Y", text(cards.get(0), R.id.symbol));
        Booklet saved = stored().get(0);
        assertEquals("pw", saved.getPassword());
        assertEquals("1234", saved.getEntries().get(0).getValue());
    }

    @Test
    public void addRequiresNameUsernamePasswordAndAFilledLastRow() {
        MainActivity main = startMain();
        menu(main, R.id.action_additem);
        AddItemActivity add = next(main, AddItemActivity.class);
        View screen = root(add);
        type(screen, R.id.name_text, "bank");
        type(screen, R.id.username_text, "me");
        tap(screen, R.id.add_confirm);
        // Leaving the password empty gives the mustfill toast and keeps the screen open.
        assertEquals(add.getString(R.string.mustfill), toast());
        assertFalse(add.isFinishing());

        ViewGroup rows = add.findViewById(R.id.detail_linear);
        tap(screen, R.id.add_detail);
        ((android.widget.EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).setText("note");
        tap(screen, R.id.add_detail);
        // A row with a name but no value does not earn a new row, so the count stays at 1.
        assertEquals("a name without a value is not enough for a new row", 1, rows.getChildCount());
        ((android.widget.EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).setText("x");
        tap(screen, R.id.add_detail);
        tap(screen, R.id.add_detail);
        // Once the value is filled, the first tap adds a row. The second tap finds that last row
        // blank and adds nothing, so there are 2.
        assertEquals("the last row is blank again", 2, rows.getChildCount());

        type(screen, R.id.password_text, "pw");
        tap(screen, R.id.add_confirm);
        Booklet saved = stored().get(0);
        // The trailing blank row is not saved; only the "note" row is stored.
        assertEquals(1, saved.getEntries().size());
        assertEquals("note", saved.getEntries().get(0).getKey());
    }

    @Test
    public void addFromCardMenuOpensAddScreen() {
        save("bank", "me", "pw");
        MainActivity main = startMain();
        longPressMenu(cards(main, R.id.content).get(0), R.id.dialog_additem);
        assertNotNull(next(main, AddItemActivity.class));
    }

    @Test
    public void tapExpandsAndCollapsesCard() {
        save("bank", "me", "pw", "PIN", "1234", "url", "bank.cn");
        ItemCardView card = cards(startMain(), R.id.content).get(0);
        View details = card.findViewById(R.id.item_setvisible);
        // Details start hidden while the collapsed card shows the username.
        assertEquals(View.GONE, details.getVisibility());
        assertEquals("me", text(card, R.id.item_username_label));

        tap(card, R.id.select_item);
        assertEquals(View.VISIBLE, details.getVisibility());
        // Expanding hides the username label and shows the password in the details.
        assertEquals(View.GONE, card.findViewById(R.id.item_username_label).getVisibility());
        assertEquals("pw", text(card, R.id.item_password_text));
        // a row and a divider for each extra entry
        assertEquals(4, ((ViewGroup) card.findViewById(R.id.item_content)).getChildCount());

        tap(card, R.id.select_item);
        assertEquals(View.GONE, details.getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.item_username_label).getVisibility());
    }

    @Test
    public void copyButtonsPutValuesOnClipboard() {
        save("bank", "me", "pw", "PIN", "1234");
        MainActivity main = startMain();
        ItemCardView card = cards(main, R.id.content).get(0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);

        tap(card, R.id.copy_username);
        assertEquals("me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.success_copy), toast());
        tap(card, R.id.copy_password);
        assertEquals("pw", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ViewGroup row = (ViewGroup) ((ViewGroup) card.findViewById(R.id.item_content)).getChildAt(0);
        // Child 2 of an entry row is its copy button; it puts that entry's value on the clipboard.
        row.getChildAt(2).performClick();
        assertEquals("1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void editFromCardMenuUpdatesEntryInPlace() {
        // The middle row has an empty name and value, yet it is stored and shown as one of 3 form
        // rows.
        save("bank", "me", "pw", "PIN", "1234", "", "", "url", "bank.cn");
        MainActivity main = startMain();
        int id = stored().get(0).getIndex();
        longPressMenu(cards(main, R.id.content).get(0), R.id.dialog_edititem);
        EditItemActivity edit = next(main, EditItemActivity.class);
        View screen = root(edit);
        assertEquals("bank", text(screen, R.id.name_text));
        assertEquals("pw", text(screen, R.id.password_text));
        ViewGroup rows = edit.findViewById(R.id.detail_linear);
        assertEquals(3, rows.getChildCount());

        type(screen, R.id.name_text, "");
        tap(screen, R.id.add_confirm);
        // An empty name is refused and the screen stays open.
        assertFalse("only the name is required", edit.isFinishing());

        type(screen, R.id.name_text, "钱包");
        type(screen, R.id.username_text, "");
        ((android.widget.EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).setText("");
        ((android.widget.EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).setText("");
        // The first row is cleared, leaving it and the stored empty middle row blank. Only "url"
        // survives, so 3 rows become 1 entry, and the username may be empty.
        tap(screen, R.id.add_confirm);

        assertTrue(edit.isFinishing());
        List<Booklet> all = stored();
        assertEquals(1, all.size());
        Booklet updated = all.get(0);
        // The index is unchanged, so editing replaces the entry rather than adding a new one.
        assertEquals(id, updated.getIndex());
        assertEquals("", updated.getUsername());
        assertEquals("url", updated.getEntries().get(0).getKey());
        assertEquals(1, updated.getEntries().size());
        ItemCardView card = cards(main, R.id.content).get(0);
        assertEquals("钱包", text(card, R.id.item_name_label));
        assertEquals("Q", text(card, R.id.symbol));
    }

    @Test
    public void deleteAsksFirstAndCancelKeepsEntry() {
        save("bank", "me", "pw");
        save("mail", "me", "pw");
        MainActivity main = startMain();
        longPressMenu(cards(main, R.id.content).get(0), R.id.dialog_deleteitem);
        tap(dialog(), R.id.tv_cancel);
        // Cancel in the confirm dialog keeps both cards.
        assertEquals(2, cards(main, R.id.content).size());

        longPressMenu(cards(main, R.id.content).get(0), R.id.dialog_deleteitem);
        tap(dialog(), R.id.tv_sure);
        List<ItemCardView> cards = cards(main, R.id.content);
        assertEquals(1, cards.size());
        // The cards are ordered B before M, so the first card, "bank", is the one deleted.
        assertEquals("mail", text(cards.get(0), R.id.item_name_label));
        assertEquals(1, stored().size());
    }

    @Test
    public void searchShowsEntriesWhoseNameUsernameOrPasswordContainQuery() {
        save("bank", "alice", "secret");
        save("mail", "bob", "hunter2");
        save("blog", "carol", "pass");
        MainActivity main = startMain();
        menu(main, R.id.action_search);
        SearchItemActivity search = next(main, SearchItemActivity.class);
        SearchView query = search.findViewById(R.id.search_action);
        // Snapshot of open cursors and databases before any query.
        int open = openGuards();

        query.setQuery("b", false);
        List<ItemCardView> found = cards(search, R.id.search_content);
        // "b" matches two entries by name and "mail" by its username, so 3 cards. The first B card
        // shows the letter and the second shows none.
        assertEquals(3, found.size());
        assertEquals("B", text(found.get(0), R.id.symbol));
        assertEquals("", text(found.get(1), R.id.symbol));
        // Submitting with true or typing with false both run the search.
        query.setQuery("hunter", true);
        assertEquals("mail", text(cards(search, R.id.search_content).get(0), R.id.item_name_label));
        query.setQuery("alice", false);
        assertEquals("bank", text(cards(search, R.id.search_content).get(0), R.id.item_name_label));
        query.setQuery("  ", false);
        // A query of only spaces shows no cards.
        assertEquals(0, cards(search, R.id.search_content).size());
        // The guard count must not grow, so each query closes the cursors and databases it opened.
        assertTrue("each search closes its cursors and databases", openGuards() <= open);

        tap(root(search), R.id.search_back);
        assertTrue(search.isFinishing());
    }

    @Test
    public void entryWithEmptyFieldsAndValuesSurvivesStore() {
        save("bank", "", "", "note", "", "", "only value");
        Booklet loaded = stored().get(0);
        assertEquals("", loaded.getUsername());
        assertEquals("", loaded.getPassword());
        assertEquals("", loaded.getEntries().get(0).getValue());
        assertEquals("only value", loaded.getEntries().get(1).getValue());
        // toString and parseBooklet round-trip to an equal booklet even with empty fields and
        // empty names.
        assertEquals(loaded, BookletStore.parseBooklet(loaded.toString()));
    }

    @Test
    public void initialsGroupChineseLatinAndOtherNames() {
        assertEquals("Z", PinyinInitials.initialOf("竹简"));
        assertEquals("A", PinyinInitials.initialOf("  apple"));
        assertEquals("3", PinyinInitials.initialOf("3com"));
        // Leading spaces are skipped, letters are upper-cased, a digit stays itself and any other
        // symbol becomes "*".
        assertEquals("*", PinyinInitials.initialOf("{x}"));
        save("北京", "a", "1");
        save("apple", "b", "2");
        save("bank", "c", "3");
        save("阿里", "d", "4");
        ArrayList<ArrayList<Booklet>> groups = BookletStore.loadGroupedBooklets(RuntimeEnvironment.getApplication());
        // Four names fall into two groups by initial. The asserted order inside each group matches
        // the order they were saved here: apple before 阿里, and 北京 before bank.
        assertEquals(2, groups.size());
        assertEquals("apple", groups.get(0).get(0).getName());
        assertEquals("阿里", groups.get(0).get(1).getName());
        assertEquals("北京", groups.get(1).get(0).getName());
        assertEquals("bank", groups.get(1).get(1).getName());
    }
}
