// Small working replacement for the sectioned RecyclerView adapter library (served by no registry here): a section's layouts.
package widget.sectioned.recycler.adapter;

/**
 * The item layout and the optional header layout (0: no header) of one section.
 */
public class SectionConfig {
    final int itemLayout;
    final int headerLayout;

    private SectionConfig(Builder builder) {
        itemLayout = builder.itemLayout;
        headerLayout = builder.headerLayout;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int itemLayout;
        private int headerLayout;

        public Builder itemLayout(int layoutResId) {
            itemLayout = layoutResId;
            return this;
        }

        public Builder headerLayout(int layoutResId) {
            headerLayout = layoutResId;
            return this;
        }

        public SectionConfig build() {
            return new SectionConfig(this);
        }
    }
}
