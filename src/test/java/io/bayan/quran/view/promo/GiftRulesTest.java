/*
 * Two Robolectric tests call the entity classes directly, with no screen opened, and assert exact
 * bundled values; Ui.resetStatics is called after each.
 */
package io.bayan.quran.view.promo;

import io.bayan.quran.ihda.Placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.bayan.quran.entity.IhdaImageTemplate;
import io.bayan.quran.entity.ProductPack;

import com.teldatec.quran.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bundled gift data as the gift code reads it: the packs' prices and the template's text area. */
@RunWith(RobolectricTestRunner.class)
public class GiftRulesTest {

    @After
    public void tearDown() {
        Ui.resetStatics();
    }

    @Test
    public void theFreeGiftPackCostsNothingAndAPaidGiftTakesTheSmallestPackThatHoldsItsRecipients() {
        // Pack 0 of the alternates is the free gift: one recipient, and a free second product that
        // shares the first product's id.
        ProductPack free = ProductPack.getAlternatePacks().get(0);
        assertEquals(1, free.getAmount());
        assertTrue(free.getProduct2().isFree());
        assertEquals(free.getProduct().getId(), free.getProduct2().getId());

        // Two recipients give the 3-pack at 2.99, so the search rounds up to the next pack size;
        // six gives null, since no pack holds that many.
        ProductPack three = ProductPack.findPackAtLeast(2);
        assertEquals(3, three.getAmount());
        assertEquals(2.99, three.getProduct2().getPrice(), 1e-9);
        assertNull(ProductPack.findPackAtLeast(6));
    }

    @Test
    public void theTemplatesTextAreaIsReadAsFractionsOfItsImage() {
        // The edges are ratios of the image: left 0.1 to right 0.9 spans the middle 80% of its
        // width.
        Placeholder area = IhdaImageTemplate.findFirst().getPlaceholders(true).get(0);
        assertEquals(0.1f, area.region.left, 1e-6f);
        assertEquals(0.2f, area.region.top, 1e-6f);
        assertEquals(0.9f, area.region.right, 1e-6f);
        assertEquals(0.8f, area.region.bottom, 1e-6f);
        assertEquals(0.06f, area.textSizeRatio, 1e-6f);
    }
}
