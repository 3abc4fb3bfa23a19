package androidx.viewpager2.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.a.d;
import androidx.core.h.u;
import androidx.fragment.app.j;
import androidx.fragment.app.o;
import androidx.lifecycle.e;
import androidx.lifecycle.f;
import androidx.lifecycle.h;
import androidx.recyclerview.widget.RecyclerView;

public abstract class a_2 extends RecyclerView.a_2<b>
        implements c
{
    d<androidx.fragment.app.d> c;
    private a_3 d;
    j b_3;
    e a;

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    class a_3 {
        a_2 a;
        private androidx.viewpager2.a.f b_3;
        private long c;

        void a(boolean dataSetChanged) {
            if (a.a()) {
                return;
            }
            if (b_3.getScrollState() != 0) {
                return;
            }
            if (a.c.c() || a.getItemCount() == 0) {
                return;
            }
            int currentItem = b_3.getCurrentItem();
            if (currentItem>= a.getItemCount()) {
                return;
            }

            long itemId = a.getItemId(currentItem);
            if (itemId == c && !dataSetChanged) {
                return;
            }

            androidx.fragment.app.d currentFragment = a.c.a(itemId);
            if (currentFragment == null || !currentFragment.isAdded()) {
                return;
            }

            c = itemId;
            o transaction = a.b_3.a();
            androidx.fragment.app.d toResume = null;
            for (int ix = 0; ix < a.c.b(); ix++) {
                long entryItemId = a.c.b(ix);
                androidx.fragment.app.d entryFragment = a.c.c(ix);
                if (!entryFragment.isAdded()) {
                    continue;
                }

                if (entryItemId != c) {
                    transaction.a(entryFragment, e.b.STARTED);
                } else {
                    toResume = entryFragment;
                }

                entryFragment.setMenuVisibility(entryItemId == c);
            }

            if (toResume != null) {
                transaction.a(toResume, e.b.RESUMED);
            }

            if (!transaction.h()) {
                transaction.d();
            }
        }
    }

    void a(final b holder) {
        final androidx.fragment.app.d fragment = c.a(holder.getItemId());
        if (fragment == null) {
            throw new IllegalStateException("Design assumption violated.");
        }

        final FrameLayout container = holder.a();
        final View view = fragment.getView();

        if (!fragment.isAdded() && view != null) {
            throw new IllegalStateException("Design assumption violated.");
        }

        if (fragment.isAdded() && view == null) {
            a(fragment, container);

        } else if (fragment.isAdded() && view.getParent() != null) {
            if (view.getParent() != container) {
                a(view, container);
            }
            // else, Fragment already attached, nothing to do

        } else if (fragment.isAdded()) {
            a(view, container);
        } else if (!a()) {
            a(fragment, container);
            b_3.a()
                    .a(fragment, "f" + holder.getItemId())
                    .a(fragment, e.b.STARTED)
                    .d();
            d.a(false);
        } else {
            // State is already saved: place the fragment again on a later lifecycle change.
            if (b_3.d()) {
                return;
            }
            a.a(new f() {
                @Override
                public void a(h source, e.a_2 event) {
                    if (a_2.this.a()) {
                        return;
                    }
                    source.getLifecycle().b(this);

                    if (u.B(holder.a())) {
                        a_2.this.a(holder);
                    }
                }
            });
        }
    }

    private void a(final androidx.fragment.app.d fragment, final FrameLayout container) {
        // Waits until the view of the given fragment is created, then attaches it to the container.
        b_3.a(new j.a_2() {
            @Override
            public void a(j fragmentManager, androidx.fragment.app.d f, View v, Bundle savedInstanceState) {
                if (f == fragment) {
                    fragmentManager.a(this);
                    a_2.this.a(v, container);
                }
            }
        }, false);
    }
    void a(View view, FrameLayout container) {
        if (container.getChildCount() > 1) {
            throw new IllegalStateException("Design assumption violated.");
        }

        if (view.getParent() == container) {
            return;
        }

        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        container.addView(view);
    }

    boolean a() {
        return b_3.f();
    }
}
