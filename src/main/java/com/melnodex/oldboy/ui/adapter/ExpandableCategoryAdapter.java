/*
 * Shows TaskList groups in an expandable list. Each group has a header with its source id and
 * exactly one child: a non-scrolling grid listing that group's DownloadTask items. The grid's
 * SetItemAdapter both binds the cells and handles clicks, and a click opens DownloadDetailFrg with
 * the task's bundle in app_child_layout. Each bound cell's SetItemHolder registers as the task's
 * listener so finished-count changes reach the visible text, and it ignores tasks it no longer
 * shows. Views are inflated with an inflater created from MainActivity.Instance.
 */
package com.melnodex.oldboy.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.app.log.Logger;
import com.melnodex.base.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.message.EventBus;
import com.melnodex.oldboy.model.DownloadTask;
import com.melnodex.oldboy.model.TaskList;
import com.melnodex.oldboy.ui.format.FragmentNavigator;
import com.melnodex.oldboy.ui.format.ImageLoadHelper;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.frg.DownloadDetailFrg;
import com.melnodex.ui.util.ClickGuard;
import com.melnodex.ui.widget.UnScrollGridView;

import java.util.List;
import java.util.Locale;

public class ExpandableCategoryAdapter extends BaseExpandableListAdapter {
    private List<TaskList> groups;
    private LayoutInflater inflater;

    /**
     * Keeps the given list reference rather than a copy and redraws the whole list.
     */
    public void setGroups(List<TaskList> groups) {
        this.groups = groups;

        notifyDataSetChanged();
    }

    public List<TaskList> getGroups() {
        return groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has a single child at position 0, so this returns the group's first task, not
        // the grid's contents.
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = getInflater();
            convertView = inflater.inflate(R.layout.category_exp_item_container, null);
            holder = new ChildHolder();
            holder.gridView = (UnScrollGridView) convertView
                    .findViewById(R.id.category_exp_item_gv);
            // The grid adapter is created once per child view and reused when the view is
            // recycled; only its category changes.
            holder.adapter = new SetItemAdapter();

            holder.gridView.setAdapter(holder.adapter);
            // The same adapter handles cell clicks, so it must stay attached as both adapter and
            // listener.
            holder.gridView.setOnItemClickListener(holder.adapter);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        if (holder != null) {
            // Rebinds the grid to the current group's tasks; setCategory notifies the grid to
            // redraw.
            holder.adapter.setCategory(groups.get(groupPosition));
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group: the whole grid of that group's tasks.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups == null ? null : groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only reached when getGroupCount is above 0, which needs a non-null groups list.
        TaskList group = groups.get(groupPosition);
        View ret = null;
        GroupHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = getInflater();
            ret = inflater.inflate(R.layout.view_download_home_group_header, null);
            holder = new GroupHolder();
            holder.title = (TextView) ret.findViewById(R.id.item_title);
            ret.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
            ret = convertView;
        }

        if (holder != null) {
            holder.title.setText(group.getSourceId());
        } else {
            // A recycled view without a GroupHolder tag makes this method return null.
            ret = null;
        }

        return ret;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change whenever setGroups replaces the list.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupHolder {
        public TextView title;
    }

    class ChildHolder {
        public UnScrollGridView gridView;
        public ChildItemAdapter adapter;
    }

    protected LayoutInflater getInflater() {
        if (inflater == null)
            inflater = LayoutInflater.from(MainActivity.Instance);
        return inflater;
    }

    /**
     * Holder for one grid cell; boundTask is the task the cell currently shows.
     */
    class SetItemHolder implements DownloadTask.OnTaskChangedListener {
        public TextView title;
        public TextView trackCount;
        private ImageView cover;
        private ImageView typeIcon;
        private DownloadTask boundTask;

        @Override
        public void onTaskChanged(final DownloadTask task) {
            // A task this cell no longer shows leaves it alone.
            if (task != boundTask) {
                // A recycled cell is rebound to another task while the earlier task may still call
                // this holder, so the identity check drops those calls.
                return;
            }
            // The text update is handed to EventBus as a task instead of being set directly in the
            // callback.
            EventBus.getInstance().post(new EventBus.BaseTask() {
                @Override
                public void run() {
                    // The text shows finishedCount over taskCount, matching the format used when
                    // binding.
                    final String trackInfo = String.format(Locale.getDefault(),
                            "已完成 %d/%d", task.finishedCount, task.taskCount);

                    if (trackCount != null) {
                        trackCount.setText(trackInfo);
                        trackCount.invalidate();
                    }
                }
            });
        }

    }

    /**
     * Lists one TaskList in the grid; getItem returns the position, not the task. describeItem is
     * the binding hook: this base version binds nothing and returns null.
     */
    private class ChildItemAdapter extends BaseAdapter
            implements AdapterView.OnItemClickListener {
        private static final String TAG = "ChildItemAdapter";
        private TaskList category;

        public void setCategory(TaskList category) {
            this.category = category;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return category == null ? 0 : category.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            SetItemHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(
                        R.layout.item_download_set, parent, false);
                holder = new SetItemHolder();

                holder.title = (TextView) convertView
                        .findViewById(R.id.item_title);
                holder.trackCount = (TextView) convertView
                        .findViewById(R.id.item_tracks);
                holder.cover = (ImageView) convertView
                        .findViewById(R.id.item_img);

                holder.typeIcon = (ImageView) convertView
                        .findViewById(R.id.item_type_icon);

                convertView.setTag(holder);
            }
            // Read from the tag on both paths, so fresh and recycled views are bound the same way.
            holder = (SetItemHolder) convertView.getTag();

            if (holder != null) {
                DownloadTask task = category.get(position);
                if (task != null) {
                    String description = describeItem(holder, task);
                    // The description is set only when non-empty, so a recycled view whose result
                    // is empty keeps its earlier description.
                    if (!StringUtils.isEmpty(description)) {
                        convertView.setContentDescription(description);
                    }
                }
            }

            return convertView;
        }

        protected String describeItem(SetItemHolder holder, DownloadTask task) {
            return null;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The click goes through only when ClickGuard.canClick allows it for this TAG with
            // 200L; other clicks are ignored.
            if (ClickGuard.canClick(TAG, 200L)) {
                DownloadTask task = category.get(position);
                if (task != null) {
                    DownloadDetailFrg f = new DownloadDetailFrg();
                    // The detail fragment receives the task as the Bundle that toBundle builds.
                    f.setArguments(task.toBundle());
                    FragmentNavigator.showMainFragmentInActivity(R.id.app_child_layout, f);
                } else {
                    // A null task is only logged; nothing opens.
                    Logger.error(TAG, "不能转换成书籍");
                }
            }
        }
    }

    /**
     * Concrete cell binder used by every child grid in this adapter.
     */
    class SetItemAdapter extends ChildItemAdapter {

        @Override
        protected String describeItem(SetItemHolder holder, DownloadTask task) {
            holder.title.setText(task.title);
            // A negative resourceId selects a built-in cover. An unmapped negative value yields
            // -1, fails the check and leaves whatever image the cell had.
            if (task.resourceId < 0) {
                int resId = getDefaultCover(task.resourceId);
                if (resId > 0) {
                    holder.cover.setImageResource(resId);
                }
            } else {
                // Otherwise the cover loads from imageUrl, with the default square cover passed
                // through getOptions.
                ImageLoadHelper.displayImageWithOptions(task.imageUrl, holder.cover,
                        ImageLoadHelper.getOptions(R.drawable.default_dance_square_cover, 0));
            }

            // For finishedCount 3 and taskCount 5 the two %d fields read 3/5.
            String info = String.format(Locale.getDefault(), "已完成 %d/%d",
                    task.finishedCount, task.taskCount);
            holder.trackCount.setText(info);
            // Set before registering, so onTaskChanged's identity check accepts this task's calls.
            holder.boundTask = task;
            task.setListener(holder);
            // The title is also used as the cell's content description.
            return task.title;
        }

        /**
         * Maps -1, -2, -3 and -10 to built-in covers, so -2 gives the healthy cover; any other
         * value returns -1.
         */
        private int getDefaultCover(int resId) {
            int cover = -1;
            switch (resId) {
                case -1:
                    cover = R.drawable.default_dance_set_cover;
                    break;
                case -2:
                    cover = R.drawable.default_healthy_set_cover;
                    break;
                case -3:
                    cover = R.drawable.default_opera_set_cover;
                    break;
                // With no break this runs into the empty default, which leaves the search cover in
                // place.
                case -10:
                    cover = R.drawable.default_search_set_cover;
                default:
            }
            return cover;
        }
    }
}
