/*
 * Scroll listener for the contacts list that keeps a pinned section header in step with the first
 * visible row. It sets the header text from the alphabet indexer's section for that row. When the
 * next section starts on the second visible row, it slides the header up by however far the first
 * row's bottom sits above the header height.
 */
package com.talrarel.evs.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

class LocalContactsScrollListener implements AbsListView.OnScrollListener {
    final PageLocalContacts page;

    LocalContactsScrollListener(PageLocalContacts page) {
        this.page = page;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int section = this.page.alphabetIndexer.getSectionForPosition(firstVisibleItem);
        int nextSectionPosition = this.page.alphabetIndexer.getPositionForSection(section + 1);
        // The header is reset only when the first visible row has changed since the last call;
        // sectionIndex stores that row.
        if (firstVisibleItem != this.page.sectionIndex) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.page.sectionLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            this.page.sectionLayout.setLayoutParams(layoutParams);
            this.page.sectionTitle.setText(String.valueOf(this.page.alphabet.charAt(section)));
        }
        // Push the pinned section header up while the next section reaches it
        if (nextSectionPosition == firstVisibleItem + 1) {
            View childView = view.getChildAt(0);
            if (childView != null) {
                int titleHeight = this.page.sectionLayout.getHeight();
                int bottom = childView.getBottom();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.page.sectionLayout.getLayoutParams();
                if (bottom < titleHeight) {
                    // Example: with a header 40 px tall and the first row's bottom at 25, the top
                    // margin becomes -15, which pushes the header 15 px up.
                    layoutParams.topMargin = (int) (((float) bottom) - ((float) titleHeight));
                    this.page.sectionLayout.setLayoutParams(layoutParams);
                } else if (layoutParams.topMargin != 0) {
                    layoutParams.topMargin = 0;
                    this.page.sectionLayout.setLayoutParams(layoutParams);
                }
            }
        }
        this.page.sectionIndex = firstVisibleItem;
    }
}
