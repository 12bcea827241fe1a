/*
 * Binds a list of system message entities to list rows and turns taps into actions. Each entity's
 * type code (0, 8 or 13) decides the cast to its subclass, the text shown and what a tap does:
 * codes 0 and 8 open a title-and-digest dialog, and 13 opens the in-app activity page.
 * getItemViewType and LAYOUTS choose between two row layouts so that recycled rows match. A long
 * press asks for confirmation and then sends a remove request; the shared callback removes that
 * entity from the list given to setEntities and redraws.
 */
package cn.welsadex.course.control.message.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.image.ImageOptions;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.MessageApi;
import cn.welsadex.course.control.inappactivities.InAppActivitiesActivity;
import cn.welsadex.course.domain.entity.message.MsgBaseEntity;
import cn.welsadex.course.domain.entity.message.system.MsgActivityEntity;
import cn.welsadex.course.domain.entity.message.system.MsgDefaultEntity;
import cn.welsadex.course.domain.entity.message.system.MsgExceptionEntity;
import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.DialogHelper;

import java.util.List;

import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference from setEntities, so removals after a delete also shrink the caller's
     * list. Null counts as an empty list.
     */
    private List<MsgBaseEntity> entities;
    /**
     * Placeholder and error images used when loading activity cover pictures in getView.
     */
    ImageOptions imageOptions = new ImageOptions().setPlaceholderResId(R.drawable.transprent)
            .setErrorResId(R.drawable.transprent).setErrorResId(R.drawable.transprent);


    /**
     * Stored as the row's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView icon;
        TextView content;
        TextView time;
        TextView courseName;
        ImageView coverImage;
    }

    public NotificationAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setEntities(List<MsgBaseEntity> entities) {
        this.entities = entities;
    }

    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * The list view passes back only recycled views of the same view type, so the holder's fields
     * match the layout chosen for this position. All row data and both listeners are rebound on
     * every call, because a recycled row still carries the previous entity.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // Index into LAYOUTS: 1 for a type-13 entity with an activity icon URL, otherwise 0.
            int type = getItemViewType(position);

            convertView = LayoutInflater.from(context).inflate(LAYOUTS[type], parent, false);
            convertView.setTag(holder);
            holder.icon = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.coverImageView);
            holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reached only when the list is set, since getCount reports 0 rows for a null list.
        final MsgBaseEntity entity = entities.get(position);

        // 时间
        holder.time.setText(TimeUtils2.formatTime(context, entity.getTime()));
        loadIcon(holder.icon, entity.getIconUrl());


        // Each cast assumes the type code comes with its matching subclass; a mismatch throws
        // ClassCastException.
        switch (entity.getmType()) {
            case 0:
                MsgDefaultEntity defaultEntity = (MsgDefaultEntity) entity;

                holder.content.setText(defaultEntity.getDigest());
                break;
            case 13:
                MsgActivityEntity activityEntity = (MsgActivityEntity) entity;
                holder.content.setText(activityEntity.getDigest());
                if (!TextUtils.isEmpty(activityEntity.getActivityIconUrl())) {
                    // The course name is cleared and the cover loaded at the
                    // notificate_course_icon_size width. That dimension is in pixels as a float
                    // and is truncated to int, so 48.7 becomes 48.
                    holder.courseName.setText(null);
                    ImageLoader.getInstance().displayAtWidth(
                            activityEntity.getActivityIconUrl(),
                            holder.coverImage,
                            (int) context.getResources().getDimension(R.dimen.notificate_course_icon_size),
                            imageOptions);
                }

                break;
            case 8:
                MsgExceptionEntity exceptionEntity = (MsgExceptionEntity) entity;
                holder.content.setText(exceptionEntity.getException());
                break;
            default:
        }

        // Every long press builds a fresh confirmation dialog, and only its positive button
        // deletes. Returning true consumes the press, so the row's click action does not also
        // fire.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new ConfirmDialog2.ConfirmDialogBuilder(context)
                        .setPositiveButton(R.string.dialog_confirm)
                        .setNegativeButton(R.string.dialog_cancel)
                        .setTitle(R.string.dialog_delete_title)
                        .setMessage(R.string.confirm_delete_message)
                        .setListener(new ConfirmDialog2.ConfirmDialogListener() {
                            @Override
                            public void onNegative(DialogInterface dialog) {

                            }

                            @Override
                            public void onPositive(DialogInterface dialog) {
                                deleteEntity(entity);
                            }
                        }).show();

                return true;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 8 puts the entity's digest in the dialog, not the exception text that the
                // row displays.
                switch (entity.getmType()) {
                    case 0:
                        MsgDefaultEntity defaultEntity = (MsgDefaultEntity) entity;
                        checkAndShowDialog(context, defaultEntity.getTitle(), defaultEntity.getDigest());
                        break;
                    case 8:
                        MsgExceptionEntity exceptionEntity = (MsgExceptionEntity) entity;
                        checkAndShowDialog(context, exceptionEntity.getTitle(), exceptionEntity.getDigest());
                        break;
                    case 13:
                        MsgActivityEntity activityEntity = (MsgActivityEntity) entity;
                        // Opens the in-app activity page with the entity's title, id and activity
                        // URL.
                        InAppActivitiesActivity.start(context, activityEntity.getTitle(), activityEntity.getId(), activityEntity.getActivityUrl());
                        break;
                    default:
                }
            }
        });

        return convertView;
    }

    /**
     * Shows the dialog only when DialogHelper.isContextValid accepts the context; otherwise the
     * tap does nothing.
     */
    private void checkAndShowDialog(Context context, String title, String digest) {
        if (DialogHelper.isContextValid(context)) {
            showDialog(context, title, digest);
        }
    }


    /**
     * A null or empty URL falls back to the launcher drawable. Any other URL loads at the
     * notificate_icon_size width.
     */
    private void loadIcon(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.ic_laucher_welsadex);
        } else {
            ImageLoader.getInstance().displayWithWidth(url, imageView,
                    (int) context.getResources().getDimension(R.dimen.notificate_icon_size));
        }
    }


    @Override
    public int getItemViewType(int position) {
        MsgBaseEntity baseEntity = entities.get(position);

        int result = 0;
        switch (baseEntity.getmType()) {
            case 13:
                MsgActivityEntity activityEntity = (MsgActivityEntity) baseEntity;
                if (TextUtils.isEmpty(activityEntity.getActivityIconUrl())) {
                    result = 0;
                } else {
                    result = 1;
                }
                break;
            case 0:
            case 8:
                result = 0;
                break;
            default:
                result = 0;
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        return LAYOUTS.length;
    }

    /**
     * Index 0 is the plain row; index 1 is the activity row with a cover image.
     */
    private static final int[] LAYOUTS = {
            R.layout.adapter_notificate_type_0,
            R.layout.adapter_notificate,
    };

    /**
     * One callback serves every delete. The entity comes back as the request tag o, so the
     * matching row is removed even when several deletes are in flight.
     */
    private BaseApi.ApiCallback<JSONObject> deleteCallback = new BaseApi.ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject response, Object o) {
            if (o != null && o instanceof MsgBaseEntity) {
                MsgBaseEntity entity = (MsgBaseEntity) o;
                // List.remove(Object) drops the first element equal to the entity and does nothing
                // if it is already gone.
                entities.remove(entity);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onError(Exception error, Object params) {
            // On failure the list is left untouched and a long toast reports it.
            error.printStackTrace();
            ToastUtil.showLongToast(context, R.string.delete_failed);
        }
    };

    /**
     * Sends the user id, token, message id and type code, and passes the entity as the tag that
     * deleteCallback receives back.
     */
    private void deleteEntity(MsgBaseEntity entity) {
        MessageApi.getInstance().removeMessage(
                AccountManager.getInstance().getUserId(),
                AccountManager.getInstance().getToken(),
                entity.getId(),
                entity.getmType(),
                deleteCallback,
                entity);
    }

    /**
     * Has a single confirm button and no listener, so closing the dialog has no further effect.
     */
    private void showDialog(Context context, String title, String message) {

        new ConfirmDialog2.ConfirmDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_confirm)
                .show();
    }
}
