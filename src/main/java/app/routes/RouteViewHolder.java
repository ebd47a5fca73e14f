/*
 * Renders one delivery route as a list row: a header with title, subtitle and warning icon, plus a
 * toolbox strip and a details list that are filled only while the row is expanded. bind is the
 * entry point; it stores the delete permission and then calls bindHeader and updateSections, which
 * builds the toolbox through fillToolBox and the details through fillDetails. Clicks on the
 * header, a long press and the details button are forwarded to the RouteActionListener with the
 * holder's current adapter position. Which details appear, and in what order, comes from the
 * MetaField list, which setFields can replace between binds.
 */
package app.routes;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.ResponseDeliveryRoutes;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.AppLogger;
import toolbox.ToolboxAdapter;
import toolbox.ToolboxClickListener;
import toolbox.ToolboxFilter;
import toolbox.ToolboxItem;
import toolbox.ToolboxSpacingDecoration;
import toolbox.ToolboxTouchCallback;

public class RouteViewHolder extends RecyclerView.ViewHolder {
    public static final String LOG_TAG = "h";

    private ViewGroup toolBoxContainer;
    private ViewGroup detailsContainer;

    private TextView titleView;
    private TextView subtitleView;
    private int defaultSubtitleColor;
    private ImageView errorIcon;
    private View headerView;

    /**
     * Receives header clicks, long presses and details-button clicks; each listener checks it for
     * null, so a holder built without one ignores taps.
     */
    RouteActionListener listener;
    /**
     * Passed unchanged to every ToolboxAdapter that fillToolBox creates, so toolbox button taps go
     * to it.
     */
    private ToolboxClickListener callback;
    /**
     * Read by the toolbox filter each time it runs, so bind sets it before the toolbox is rebuilt.
     */
    private boolean canDelete;

    /**
     * The listeners are created once per holder and pass getAdapterPosition() at click time, so a recycled holder
     * never reports a stale route.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onRouteSelected(getAdapterPosition());
        }
    };

    private View.OnLongClickListener headerLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The long press is consumed only when a listener exists; otherwise false lets the
            // view fall back to its default handling.
            if (listener != null) {
                listener.onRouteMenuRequested(getAdapterPosition());
                return true;
            } else
                return false;
        }
    };

    /**
     * Ordered field descriptions that drive fillDetails; their order sets the order of the detail
     * rows.
     */
    private ArrayList<MetaField> metaFields;
    private View.OnClickListener detailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onRouteChosen(getAdapterPosition());
        }
    };

    public RouteViewHolder(View itemView, RouteActionListener listener, ToolboxClickListener callback, boolean canDelete, ArrayList<MetaField> metaFields) {
        super(itemView);
        this.listener = listener;
        this.callback = callback;
        this.canDelete = canDelete;
        this.metaFields = metaFields;

        headerView = itemView.findViewById(R.id.header);
        headerView.setOnClickListener(headerClickListener);
        headerView.setOnLongClickListener(headerLongClickListener);

        titleView = itemView.findViewById(android.R.id.text1);
        subtitleView = itemView.findViewById(android.R.id.text2);
        // Captured once from the layout so bindHeader can restore the original subtitle colour on
        // the current route after other rows turn it orange.
        defaultSubtitleColor = subtitleView.getCurrentTextColor();
        toolBoxContainer = itemView.findViewById(R.id.toolBox);
        detailsContainer = itemView.findViewById(R.id.details);
        errorIcon = itemView.findViewById(R.id.errorIndicator);

        // The details button sits inside the header, so it is looked up from headerView rather
        // than from itemView.
        headerView.findViewById(R.id.route_details_btn).setOnClickListener(detailsClickListener);
    }

    /**
     * The isExpanded branch sets the background and icon first, but the current-route check
     * further down sets both again, so the final look follows ORM.CurrentRoutePosition.
     */
    private void bindHeader(ResponseDeliveryRoutes delivery_route, boolean isExpanded) {
        Context context = itemView.getContext();
        if (isExpanded) {
            itemView.setBackgroundColor(context.getResources().getColor(R.color.al_orange_main));
            errorIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_error_outline_white_24));
        } else {
            itemView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            errorIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_outline_error_24));
        }

        // Any nonzero warning type shows the icon; INVISIBLE rather than GONE keeps the header
        // width stable.
        if (delivery_route.Warning_Type_Id != 0)
            errorIcon.setVisibility(View.VISIBLE);
        else errorIcon.setVisibility(View.INVISIBLE);

        // For example, route 3 with vehicle "Truck 1" and driver "D" gives "3. Truck 1 [D]".
        titleView.setText(String.format("%d. %s [%s]",
                    delivery_route.Route_Num, delivery_route.Auto_Name, delivery_route.Driver));

        // The current route gets the orange background, white icon and default subtitle colour;
        // every other row is white with the outline icon and an orange subtitle.
        if(ORM.CurrentRoutePosition == getAdapterPosition()) {
            itemView.setBackgroundColor(context.getResources().getColor(R.color.al_orange_main));
            errorIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_error_outline_white_24));
            subtitleView.setTextColor(defaultSubtitleColor);
        } else {
            itemView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            errorIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_outline_error_24));
            subtitleView.setTextColor(context.getResources().getColor(R.color.al_orange_main));
        }

        subtitleView.setText(
                String.format("%s: %s, %s: %d",
                        context.getString(R.string.route_total_distance), delivery_route.distance,
                        context.getString(R.string.route_total_comps), delivery_route.Count_Comps));
    }

    /**
     * Builds the details in two passes: the route warning first as a striped text line, then one
     * row per visible MetaField whose name matches a declared field of ResponseDeliveryRoutes.
     * Values are tagged with a " type:..." suffix in the first pass, and the second pass reads
     * that suffix to pick the layout and linkify mode.
     */
    private void fillDetails(ViewGroup container, ResponseDeliveryRoutes data) {
        container.removeAllViews();
        Context context = itemView.getContext();

        // Map field name -> declared field of ResponseDeliveryRoutes
        Field fields[] = ResponseDeliveryRoutes.class.getDeclaredFields();
        Map<String, Field> fieldsMap = new HashMap<>(fields.length);
        for (int iK = 0; iK < fields.length; iK++) {
            fieldsMap.put(fields[iK].getName(), fields[iK]);
        }

        List<String> additional = new ArrayList<>();
        List<NameValuePair> objects = new ArrayList<>();
        // The warning is placed before all metadata rows, and the two warning fields are excluded
        // from the loop below so they are not shown twice.
        if (data.Warning_Type_Id != 0)
            additional.add(data.Warning_Message);

        for (MetaField field : metaFields) {
            String fieldName = field.name;
            String fieldType = field.data_type;
            // Bit 0x04 of hide removes the field from details: hide 5 gives 5 & 4 = 4 and is
            // skipped, hide 3 gives 0 and is shown.
            if ((field.hide & 0x04) == 0x04) continue;
            if (!fieldName.equals("Warning_Type_Id") && !fieldName.equals("Warning_Message")) {
                if (fieldsMap.containsKey(fieldName)) {
                    Field f = fieldsMap.get(fieldName);
                    Object value;
                    try {
                        value = f.get(data);
                        if (value != null) { // append type marker
                            // A field named Phone is treated as a phone whatever its data_type;
                            // for example "5551234" becomes "5551234 type:phone".
                            if (fieldName.equals("Phone") || fieldType.equals("phone")) {
                                value = String.format("%s type:phone", value.toString());
                            } else if (fieldType.equals("url")) {
                                value = String.format("%s type:url", value.toString());
                            } else if (fieldType.equals("textarea")) {
                                value = String.format("%s type:textarea", value);
                            }
                        }
                        // A null value still produces a row, with an empty string as its value.
                        objects.add(new NameValuePair(field.caption, value == null ? "" : value.toString()));
                    } catch (Exception e) {
                        AppLogger.logError(LOG_TAG, e);
                    }
                }
            }
        }

        // Warning lines, striped background
        for(int i = 0; i < additional.size(); i++) {
            TextView tv = (TextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.route_exp_list_item, container, false);
            int a;
            a = additional.get(i).indexOf("type:phone");
            if(a != -1) {
                // substring(0, a - 1) drops the marker and the space before it: in "5551234
                // type:phone" the marker starts at 8, so the text is "5551234".
                tv.setText(additional.get(i).substring(0, a - 1));
                Linkify.addLinks(tv, Linkify.PHONE_NUMBERS);
                tv.setTextSize(2.1311658E09F);
            } else {
                a = additional.get(i).indexOf("type:url");
                if(a != -1) {
                    tv.setText(additional.get(i).substring(0, a - 1));
                    Linkify.addLinks(tv, Linkify.ALL);
                } else {
                    tv.setText(additional.get(i));
                }
            }

            // Odd indices get the light gray background and even ones white, so consecutive lines
            // alternate.
            if ((i & 1) != 0)
                tv.setBackgroundColor(ALApp.UiResources.color_al_light_gray);
            else
                tv.setBackgroundColor(ALApp.UiResources.color_al_white);

            container.addView(tv);
        }

        for (NameValuePair pair : objects) {
            ViewGroup view;
            TextView tv;
            // Markers are checked in the order textarea, phone, url; a value with no marker gets
            // the plain name/value layout unchanged.
            int a = pair.getValue().indexOf("type:textarea");
            if (a != -1) {
                view = (ViewGroup) LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_route_field_textarea, container, false);
                tv = view.findViewById(R.id.name);
                // The textarea layout shows name and value in one TextView: "Caption: " followed
                // by the value coloured orange by a span over its full length.
                SpannableString ss = new SpannableString(pair.getName() + ": ");
                tv.setText(ss);

                Spannable ssVal = new SpannableString(pair.getValue().substring(0, a - 1));
                ssVal.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.al_orange_main)), 0, ssVal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.append(ssVal);
            } else {
                a = pair.getValue().indexOf("type:phone");
                if (a != -1) {
                    view = (ViewGroup) LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_route_field_phone, container, false);
                    tv = view.findViewById(R.id.name);
                    tv.setText(pair.getName());
                    tv = view.findViewById(R.id.value);
                    tv.setText(pair.getValue().substring(0, (a - 1)));
                    Linkify.addLinks(tv, Linkify.PHONE_NUMBERS);
                } else {
                    view = (ViewGroup) LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_route_field, container, false);
                    tv = view.findViewById(R.id.name);
                    tv.setText(pair.getName());
                    tv = view.findViewById(R.id.value);
                    a = pair.getValue().indexOf("type:url");
                    if (a != -1) {
                        tv.setText(pair.getValue().substring(0, a - 1));
                        Linkify.addLinks(tv, Linkify.WEB_URLS);
                    } else {
                        tv.setText(pair.getValue());
                    }
                }
            }
            container.addView(view);
        }
    }
    /**
     * Collapsed rows drop their child views, so the toolbox and details cost nothing while hidden
     * and are rebuilt from scratch on each expanded bind.
     */
    private void updateSections(ResponseDeliveryRoutes delivery_route, boolean isExpanded) {
        if(isExpanded) {
            fillToolBox(toolBoxContainer, delivery_route);
            fillDetails(detailsContainer, delivery_route);
        } else {
            toolBoxContainer.removeAllViews();
            detailsContainer.removeAllViews();
        }
    }

    /**
     * Creates a horizontal, filtered toolbox for the routes screen and inflates it into the
     * container, replacing anything already there.
     */
    private void fillToolBox(ViewGroup container, ResponseDeliveryRoutes route) {
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        Context context = itemView.getContext();
        ToolboxAdapter toolboxAdapter = new ToolboxAdapter(ToolboxAdapter.ToolboxScreen.ROUTES, 1, context, ToolboxAdapter.loadItems(ToolboxAdapter.ToolboxScreen.ROUTES), callback, new ToolboxFilter() {
           @Override
           public boolean accept(ToolboxItem item) {
                // ROUTE_DELETE follows canDelete; LOADING_SHEET shows when no user is loaded or
                // the user's loading type is nonzero; NOTIFY_CLIENTS needs a user that allows
                // notifications; CHAT_LOGIST needs a non-empty chat link; every other action is
                // shown.
                switch (item.action) {
                    case ROUTE_DELETE:
                        return canDelete;
                    case LOADING_SHEET:
                        return ORM.getUser() == null || ORM.getUser().Mobile_LoadingType_Id != 0;
                    case NOTIFY_CLIENTS:
                        return ORM.getUser() == null ? false : ORM.getUser().Mobile_AllowSendNotif;
                    case CHAT_LOGIST:
                        return !TextUtils.isEmpty(route.LinkToChat);
                    default:
                        return true;
                    }
                }
            });

        // Toolbox actions receive getAdapterPosition() as their payload.
        toolboxAdapter.setPayload(getAdapterPosition());
        ToolboxTouchCallback touchCallback = new ToolboxTouchCallback(toolboxAdapter);
        ItemTouchHelper toolboxTouchHelper = new ItemTouchHelper(touchCallback);

        View view = LayoutInflater.from(context).inflate(R.layout.toolbox, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(toolboxAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new ToolboxSpacingDecoration(context));
        // Attaching the ItemTouchHelper lets ToolboxTouchCallback handle touch gestures on the
        // toolbox items.
        toolboxTouchHelper.attachToRecyclerView(recyclerView);

        container.addView(view);
    }

    /**
     * canDelete is stored before the sections are rebuilt so the toolbox filter sees the new
     * value.
     */
    public void bind(ResponseDeliveryRoutes delivery_route, boolean isExpanded, boolean canDelete) {
        this.canDelete = canDelete;
        bindHeader(delivery_route, isExpanded);
        updateSections(delivery_route, isExpanded);
    }

    /**
     * Returns the row to its blank, collapsed look with the warning icon hidden and no toolbox or
     * details views.
     */
    public void clear() {
        itemView.setBackgroundColor(ALApp.UiResources.color_al_white);
        headerView.setBackgroundColor(headerView.getContext().getResources().getColor(android.R.color.transparent));
        titleView.setText(null);
        subtitleView.setText(null);
        errorIcon.setVisibility(View.INVISIBLE);
        toolBoxContainer.removeAllViews();
        detailsContainer.removeAllViews();
    }

    /**
     * The new list is used only from the next expanded bind; rows already on screen keep their
     * current details.
     */
    public void setFields(ArrayList<MetaField> fields) {
        metaFields = fields;
    }
}
