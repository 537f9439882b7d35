package mitara.view;

/** The OS copy of the support PagerAdapter (pages of a mitara.view.ViewPager). */
public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
