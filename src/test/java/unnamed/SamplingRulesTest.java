/*
 * Checks three sampling filters on UserInfo events. The mode argument is decided before any limit:
 * -1 always keeps and 1 always drops. In mode 0, ThrottleFilter counts hits per name and category,
 * and KeyedThrottleFilter counts per name and either the extra value or subcategory plus tag.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamplingRulesTest {

    /**
     * Sets the limit and returns the same rule with its own type, so a rule can be built and
     * limited in one expression.
     */
    private static <T extends SamplingRule> T limited(T rule, int limit) {
        rule.setLimit(limit);
        return rule;
    }

    @Test
    public void modeDecidesBeforeTheRule() {
        UserInfo info = new UserInfo("click", "home");
        assertTrue(new SampleFilter(-1, null, null, null).isAllowed(info));
        assertFalse(new ThrottleFilter(1, null, null, null).isAllowed(info));
        // Mode 0 samples: a drop rate of 10000/10000 drops all, 0 keeps all.
        assertFalse(limited(new SampleFilter(0, null, null, null), 10000).isAllowed(info));
        assertTrue(limited(new SampleFilter(0, null, null, null), 0).isAllowed(info));
    }

    @Test
    public void throttleKeepsLimitHitsPerNameAndCategory() {
        // With a limit of 2, the third identical event is refused; an event with a different
        // category starts its own count.
        ThrottleFilter rule = limited(new ThrottleFilter(0, null, null, null), 2);
        UserInfo info = new UserInfo("throttle_a", "home");
        assertTrue(rule.isAllowed(info));
        assertTrue(rule.isAllowed(info));
        assertFalse(rule.isAllowed(info));
        assertTrue(rule.isAllowed(new UserInfo("throttle_a", "list")));
        // Without a category the event is not kept.
        assertFalse(rule.isAllowed(new UserInfo("throttle_a", "")));
    }

    @Test
    public void keyedThrottleUsesExtraElseSubCategoryAndTag() {
        // With a limit of 1, the second event is refused even though its category differs, because
        // both share the extra "btn". So the key comes from the extra, not from the category.
        KeyedThrottleFilter rule = limited(new KeyedThrottleFilter(0, null, null, null), 1);
        assertTrue(rule.isAllowed(new UserInfo("keyed_b", "home", "btn")));
        assertFalse(rule.isAllowed(new UserInfo("keyed_b", "other", "btn")));

        UserInfo noExtra = new UserInfo("keyed_b", "home");
        // This event has no extra and no subcategory or tag, so it is refused. Once subcategory
        // and tag are set, the first hit passes and the repeat is refused.
        assertFalse(rule.isAllowed(noExtra));
        noExtra.setSubCategory("page");
        noExtra.setTag("top");
        assertTrue(rule.isAllowed(noExtra));
        assertFalse(rule.isAllowed(noExtra));
    }
}
