/*
 * Checks the older list and favourites screens together with their OZAccount storage. Helpers
 * build FilialeElement and FilialeDetailElement objects from DOM elements. These are saved through
 * OZAccount, and each test then drives ListenView, ListeView, FavoritenView and FavoritView: edit
 * mode, deleting, adding and opening. Storage is checked along the way, since deletions are only
 * written when edit mode is left.
 */
package de.ixdavex.android.oeffnungszeiten.old;

import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.await;
import static de.ixdavex.android.oeffnungszeiten.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.ixdavex.android.oeffnungszeiten.R;
import de.ixdavex.android.oeffnungszeiten.favoriten.FavoritView;
import de.ixdavex.android.oeffnungszeiten.favoriten.FavoritenView;
import de.ixdavex.android.oeffnungszeiten.listen.ListeView;
import de.ixdavex.android.oeffnungszeiten.listen.ListenView;
import de.ixdavex.android.oeffnungszeiten.service.FilialeDetailElement;
import de.ixdavex.android.oeffnungszeiten.service.FilialeElement;
import de.ixdavex.android.oeffnungszeiten.service.OZAccount;
import de.ixdavex.android.oeffnungszeiten.service.SucheElement;
import de.ixdavex.android.oeffnungszeiten.ui.details.DetailsActivity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

/**
 * The old version's saved lists and favourite pages, and their storage through OZAccount.
 * In the stand-in's data shop 2 is open around the clock and shop 5 has no times.
 */
@RunWith(RobolectricTestRunner.class)
public class OldListsAndFavouritesTest {

    /**
     * Takes attributes as name/value pairs, so an odd number of arguments throws on the missing
     * value.
     */
    private static Element element(String... attributes) throws Exception {
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("filiale");
        for (int i = 0; i < attributes.length; i += 2) e.setAttribute(attributes[i], attributes[i + 1]);
        return e;
    }

    /**
     * Sets the distance as "1.25"; the list row later has to show it as 1,25km.
     */
    private static FilialeElement shop(String id, String name) throws Exception {
        FilialeElement shop = new FilialeElement();
        shop.deserialize(element("id", id, "sname", name, "adresse", "Markt 1", "entfernung", "1.25", "offen", "1"));
        return shop;
    }

    /**
     * Only the name and the open flag come from the element; the id, distance and address are set
     * through setters.
     */
    private static FilialeDetailElement detail(String id, String name) throws Exception {
        FilialeDetailElement shop = new FilialeDetailElement();
        shop.deserialize(element("sname", name, "offen", "1"));
        shop.setID(id);
        shop.setEntfernung("2.5");
        shop.setAdresse("Ring 2");
        return shop;
    }

    @Test
    public void savedListsAreShownEditedStoredAndOpenWithTheirShops() throws Exception {
        server();
        ArrayList<FilialeElement> shops = new ArrayList<>(List.of(shop("2", "Rund um die Uhr"), shop("5", "Ohne Zeiten")));
        OZAccount.saveListen(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(
                new SucheElement("Brot", "Bäcker", "Köln", shops), new SucheElement("Alt", "Tee", "Bonn", new ArrayList<>()))));
        // Round trip: the first shop of the first stored list must still have the name given to
        // it.
        assertEquals("Rund um die Uhr", OZAccount.loadListen(RuntimeEnvironment.getApplication()).get(0).getFilialen().get(0).getSName());

        ListenView listen = Robolectric.buildActivity(ListenView.class).setup().get();
        LinearLayout rows = listen.findViewById(R.id.layoutListe);
        // One row per saved list, so the two lists give two rows.
        assertEquals(2, rows.getChildCount());
        Button edit = listen.findViewById(R.id.btnEdit);
        edit.performClick();
        // In each row the first child is the delete control, and it appears only after edit mode
        // is switched on; row 1 is the empty list "Alt".
        View delete = ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The row disappears at once, but storage still holds both lists until edit mode is
        // switched off again.
        assertEquals(1, rows.getChildCount());
        assertEquals(2, OZAccount.loadListen(listen).size());
        edit.performClick();
        assertEquals(1, OZAccount.loadListen(listen).size());

        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        // The second child of the row that is left opens the list, and ListeView is then built
        // from that same Intent.
        Intent open = shadowOf(listen).getNextStartedActivity();
        assertEquals(ListeView.class.getName(), open.getComponent().getClassName());
        ListeView liste = Robolectric.buildActivity(ListeView.class, open).setup().get();
        assertEquals("Brot", ((TextView) liste.findViewById(R.id.txtHeader)).getText().toString());
        ListView list = liste.findViewById(R.id.listView);
        // Makes the ListView create its row views, so getChildAt returns rows without a real
        // layout pass.
        shadowOf(list).populateItems();
        View closedRow = list.getChildAt(1);
        // The decimal separator is replaced so that the 1.25 distance matches whether the locale
        // uses a dot or a comma.
        assertEquals("1,25km", ((TextView) closedRow.findViewById(R.id.txtEntfernung)).getText().toString().replace('.', ','));
        // The background appears later, so the test waits until the row of the shop without times
        // (row 1) gets listebg2; the open shop's row keeps no background.
        await(() -> closedRow.findViewById(R.id.rowBG).getBackground() != null
                && shadowOf(closedRow.findViewById(R.id.rowBG).getBackground()).getCreatedFromResId() == R.drawable.listebg2);
        View openRow = list.getChildAt(0);
        assertEquals(null, openRow.findViewById(R.id.rowBG).getBackground());

        shadowOf(list).performItemClick(0);
        // The details start is queued later, so the test waits for it before reading the id; row 0
        // is shop 2.
        await(() -> shadowOf(liste).peekNextStartedActivity() != null);
        Intent details = shadowOf(liste).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2L, details.getLongExtra("id", 0));
    }

    /**
     * Counts, recursively, the Buttons whose background was created from icondel and that are not
     * visible. The loop condition checks for ViewGroup, so a leaf view returns only its own count.
     */
    private static int hiddenDeleteButtons(View view) {
        int hidden = view instanceof Button && view.getBackground() != null && view.getVisibility() != View.VISIBLE
                && shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.icondel ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            hidden += hiddenDeleteButtons(((ViewGroup) view).getChildAt(i));
        }
        return hidden;
    }

    @Test
    public void editModeShowsTheDeleteButtonsOfPagesBuiltLater() {
        ArrayList<SucheElement> lists = new ArrayList<>();
        // Nineteen empty lists are enough to fill three pages in the pager, as the count below
        // asserts.
        for (int i = 0; i < 19; i++) lists.add(new SucheElement("Liste " + i, "", "", new ArrayList<>()));
        OZAccount.saveFavoriten(RuntimeEnvironment.getApplication(), lists);
        FavoritenView pages = Robolectric.buildActivity(FavoritenView.class, new Intent().putExtra("type", "show")).setup().get();
        ViewPager pager = pages.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Edit mode is switched on while only the first pages exist; moving to page 2 and idling
        // the looper builds it, and none of its delete buttons may be hidden.
        pages.findViewById(R.id.btnBearbeiten).performClick();
        pager.setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, hiddenDeleteButtons(pager));
    }

    @Test
    public void favouritePagesCreateDeleteAndOpenAList() throws Exception {
        SucheElement home = new SucheElement("Zuhause", "", "", new ArrayList<>());
        home.addFiliale(detail("7", "Kiosk"));
        // One favourites list holding a single shop, with id 7.
        OZAccount.saveFavoriten(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(home)));

        FavoritenView pages = Robolectric.buildActivity(FavoritenView.class, new Intent().putExtra("type", "show")).setup().get();
        ViewPager pager = pages.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        // neueListe opens the name overlay, and saving adds the new list at the end of the stored
        // favourites.
        pages.neueListe();
        assertEquals(View.VISIBLE, pages.findViewById(R.id.layoutOverlay).getVisibility());
        ((EditText) pages.findViewById(R.id.txtSuche)).setText("Urlaub");
        pages.findViewById(R.id.btnLSpeichern).performClick();
        List<SucheElement> stored = OZAccount.loadFavoriten(pages);
        assertEquals(2, stored.size());
        assertEquals("Urlaub", stored.get(1).getName());

        pages.findViewById(R.id.btnBearbeiten).performClick();
        // As with the saved lists, deleting the second page is written to storage only when edit
        // mode is switched off.
        pages.delFavorit(1);
        pages.findViewById(R.id.btnBearbeiten).performClick();
        assertEquals(1, OZAccount.loadFavoriten(pages).size());

        // Idling the looper lets the pager rebuild its pages before the nested views are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        // Goes down three levels from the first page to its first tile; the tile's first TextView
        // is expected to read "1".
        ViewGroup tile = (ViewGroup) ((ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("1", ((TextView) tile.getChildAt(0)).getText().toString());
        tile.performClick();
        Intent open = shadowOf(pages).getNextStartedActivity();
        assertEquals(FavoritView.class.getName(), open.getComponent().getClassName());

        FavoritView favorit = Robolectric.buildActivity(FavoritView.class, open).setup().get();
        ListView list = favorit.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        // The only row of the opened favourite is the shop with id 7, and clicking it must pass
        // that id on to DetailsActivity.
        assertEquals("Kiosk", ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(favorit).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(7L, details.getLongExtra("id", 0));
    }
}
