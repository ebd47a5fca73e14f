/*
 * Binds one route stop (a ResponseDeliveryComps) into a RecyclerView row. The row has a header
 * with position, arrival time, name and address lines, status icons and a strip of metadata-driven
 * columns. When expanded it also has a toolbox action strip and a list of detail rows. bind is the
 * entry point: bindHeader runs first and ends by rebuilding the column strip through addFieldRows,
 * then bindTools either builds or clears the toolbox and details. Both field builders read the
 * same metadata and mobile_config rule, so a field marked "2" for the current orientation becomes
 * a header column and is left out of the details.
 */
package app.route.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import app.common.AppLogger;
import app.common.AppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import toolbox.ToolboxAdapter;
import toolbox.ToolboxClickListener;
import toolbox.ToolboxFilter;
import toolbox.ToolboxItem;
import toolbox.ToolboxSpacingDecoration;
import toolbox.ToolboxTouchCallback;

public class RouteCompHolder extends RecyclerView.ViewHolder
{
    /**
     * May be null; every click listener then does nothing, and long presses are reported as
     * unhandled.
     */
    private RouteItemListener listener;
    private ToolboxClickListener actionListener;
    /**
     * Default tint for the tasks indicator, resolved once in the constructor from the theme.
     */
    private int iconColor;
    /**
     * Used only when logging a failing detail field in addDetailFields.
     */
    private static final String TAG = "f";

    /**
     * getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being removed
     * or laid out again, and that value is passed on unchanged.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemSelected(getAdapterPosition());
        }
    };

    /**
     * The press counts as consumed only when a listener exists, so without one the view's default
     * long-click handling goes on.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean handled = false;
            if (listener != null) {
                listener.onItemLongClick(getAdapterPosition());
                handled = true;
            }
            return handled;
        }
    };

    private View.OnClickListener routeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(getAdapterPosition());
        }
    };

    public RouteCompHolder(View view, RouteItemListener listener, ToolboxClickListener actionListener) {
        super(view);
        this.listener = listener;
        this.actionListener = actionListener;

        view.findViewById(R.id.header).setOnClickListener(clickListener);
        view.findViewById(R.id.header).setOnLongClickListener(longClickListener);
        view.findViewById(R.id.rd_gr_layout_btn).setOnClickListener(routeButtonClickListener);

        // With resolveRefs true, the resourceId of colorControlNormal points at a color resource,
        // which ContextCompat.getColor turns into an ARGB int.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = view.getContext().getTheme();
        theme.resolveAttribute(R.attr.colorControlNormal, typedValue, true);

        this.iconColor = ContextCompat.getColor(view.getContext(), typedValue.resourceId);
    }

    /**
     * Appends one column per metadata field whose mobile_config marks it "2" for the current
     * orientation; the caller empties layoutProp first because this method only adds views.
     */
    private void addFieldRows(ResponseDeliveryComps route, LinearLayout layoutProp) {

        // Metadata comes from the map keyed "10102" and is sorted with MFComparator, so columns
        // appear in that comparator's order.
        HashMap<String, MetaField> metadata = ORM.getMDMap("10102");
        boolean isPortrait = ALApp.getInstance().isPortrait();

        ArrayList<MetaField> fields = new ArrayList<MetaField>(metadata.values());
        Collections.sort(fields, MetaField.MFComparator);

        // Maps each declared field name of ResponseDeliveryComps to its reflective Field so a
        // metadata name can be read off the object; names not in this map are looked up in
        // route.customFields.
        Field[] routeFields = ResponseDeliveryComps.class.getDeclaredFields();
        HashMap<String, Field> map = new HashMap<String, Field>(routeFields.length);

        for (int i = 0; i < routeFields.length; i++)
            map.put(routeFields[i].getName(), routeFields[i]);

        for (MetaField field : fields) {
            String name = field.name;
            // Entries with the bit of value 4 set in hide never get a column.
            if ((field.hide & 4) == 4)
                continue;

            if (name.equals("Warning_Type_Id")
                    || name.equals("Warning_Message"))
                continue;

            // The quantity columns appear only when the matching ORM switch is on.
            if ((name.equals("QtyW") && !ORM.useQtyWeight())
                    || (name.equals("QtyV") && !ORM.useQtyVolume())
                    || (name.equals("Qty") && !ORM.useQty())
                    )
                continue;

            if (map.containsKey(name)
                    || (route.customFields != null && route.customFields.containsKey(name))) {
                try {

                    boolean customField = false;

                    Field f = map.get(name);
                    if (f == null)
                        customField = true;

                    // A custom value is used only when no declared field has that name, and null
                    // becomes an empty string; f.get throws for a field reflection cannot read,
                    // which the outer catch logs before the loop moves on.
                    Object fVal = customField ? route.customFields.get(name) : f.get(route);
                    String val = fVal == null ? "" : fVal.toString();

                    String config = field.mobile_config;
                    // A field without a mobile_config gets no column.
                    if (config == null || "".equals(config))
                        continue;

                    try {
                        if (!field.mobile_config.contains("|"))
                            continue;

                        // The config is split on '|' into the portrait setting data[0] and the
                        // landscape one data[1]. For example, "2|0" gives a column in portrait
                        // only. split drops trailing empty parts, so "2|" has no data[1]; in
                        // landscape that read throws, and the inner catch logs it.
                        String[] data = field.mobile_config.split("\\|");

                        if ((isPortrait && "2".equals(data[0])) //portrait
                                || (!isPortrait && "2".equals(data[1]))
                                )
                        {
                            LinearLayout layoutField = new LinearLayout(layoutProp.getContext());
                            layoutField.setOrientation(LinearLayout.VERTICAL);
                            layoutField.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            // the column is as wide as its caption or its value, with a gap to the next
                            layoutField.setGravity(Gravity.CENTER_HORIZONTAL);
                            // Converts 4dp to pixels; at density 2.0 this gives 8px on each side.
                            int gap = (int) (4 * layoutProp.getResources().getDisplayMetrics().density);
                            layoutField.setPadding(gap, 0, gap, 0);

                            TextView header = new TextView(layoutProp.getContext());
                            header.setSingleLine();
                            header.setGravity(Gravity.CENTER_HORIZONTAL);
                            header.setTypeface(null, Typeface.BOLD);
                            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            header.setText(field.caption);
                            header.setTextSize(14);

                            layoutField.addView(header);

                            // A 1px horizontal rule between caption and value, inset 2px at both
                            // ends.
                            View viewH = new View(layoutProp.getContext());
                            LinearLayout.MarginLayoutParams params = new LinearLayout.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                            params.setMargins(2, 0, 2, 0);
                            viewH.setLayoutParams(params);
                            viewH.setBackgroundColor(layoutProp.getContext().getResources().getColor(R.color.al_light_gray));

                            layoutField.addView(viewH);

                            TextView value = new TextView(layoutProp.getContext());
                            value.setSingleLine();
                            value.setGravity(Gravity.CENTER);
                            value.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            value.setText(val);
                            value.setTextSize(14);

                            layoutField.addView(value);

                            // A 1px vertical divider is added before each column, so the strip
                            // starts with a divider and each column sits to the right of its own
                            // divider.
                            View viewV = new View(layoutProp.getContext());
                            params = new LinearLayout.MarginLayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                            params.setMargins(0, 4, 0, 4);
                            viewV.setLayoutParams(params);
                            viewV.setBackgroundColor(layoutProp.getContext().getResources().getColor(R.color.al_light_gray));

                            layoutProp.addView(viewV);
                            layoutProp.addView(layoutField);
                        }
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
            }
        }
    }

    /**
     * Rebuilds the expanded details in two passes: the first pass collects visible fields as
     * caption/value pairs, each value carrying a type marker suffix, and the second inflates a row
     * layout chosen by that marker and strips the marker off.
     */
    private void addDetailFields(ViewGroup container, ResponseDeliveryComps route)
    {
        // Clearing first keeps rows left by an earlier bind of this recycled holder from piling
        // up.
        if (container.getChildCount() > 0)
            container.removeAllViews();

        // Any nonzero Warning_Type_Id puts a row with Warning_Message at the top of the list.
        if (route.Warning_Type_Id != 0) {
            TextView row = (TextView) LayoutInflater.from(itemView.getContext())
                    .inflate(R.layout.route_exp_list_item, container, false);
            row.setText(route.Warning_Message);
            container.addView(row);
        }

        HashMap<String, MetaField> metadata = ORM.getMDMap("10102");
        boolean isPortrait = ALApp.getInstance().isPortrait();

        ArrayList<MetaField> fields = new ArrayList<MetaField>(metadata.values());
        Collections.sort(fields, MetaField.MFComparator);

        Field[] routeFields = ResponseDeliveryComps.class.getDeclaredFields();
        HashMap<String, Field> map = new HashMap<String, Field>(routeFields.length);

        for (int i = 0; i < routeFields.length; i++)
            map.put(routeFields[i].getName(), routeFields[i]);

        List<String> fieldsText = new ArrayList<String>();
        List<NameValuePair> fieldsNameValue = new ArrayList<NameValuePair>();

        for (MetaField field : fields) {
            String name = field.name;
            String dataType = field.data_type;

            if ((field.hide & 4) == 4)
                continue;

            if (name.equals("Warning_Type_Id")
                    || name.equals("Warning_Message"))
                continue; //avoid duplication with warning

            if ((name.equals("QtyW") && !ORM.useQtyWeight())
                    || (name.equals("QtyV") && !ORM.useQtyVolume())
                    || (name.equals("Qty") && !ORM.useQty())
                    )
                continue;

            if (map.containsKey(name)
                    || (route.customFields != null && route.customFields.containsKey(name))) {
                try {

                    boolean customField = false;

                    Field f = map.get(name);
                    if (f == null)
                        customField = true;

                    Object fVal = customField ? route.customFields.get(name) : f.get(route);
                    String val = fVal == null ? "" : fVal.toString();

                    String config = field.mobile_config;
                    // Fields with no config, or a config without '|', always land in the details;
                    // only a "2" for the current orientation sends them to the header strip
                    // instead.
                    if (config != null && !"".equals(config)) {
                        try {
                            if (field.mobile_config.contains("|")) {
                                String[] data = field.mobile_config.split("\\|");

                                // fields shown in the header row are not repeated in the details
                                if ((isPortrait && "2".equals(data[0])) //portrait
                                        || (!isPortrait && "2".equals(data[1]))
                                        ) {
                                    continue;
                                }
                            }
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                    }

                    // the type marker picks the row layout below
                    if (dataType.equals("url")) {
                        val = String.format("%s type:url", val);
                    } else if (name.equals("Phone") || dataType.equals("phone")) {
                        // Covers fields named "Phone" or typed "phone": with the add-plus
                        // preference on, "12345" becomes "+12345 type:phone", otherwise "12345
                        // type:phone".
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(itemView.getContext());
                        String prefKey = itemView.getContext().getString(R.string.pref_key_add_plus_to_phonenumber);

                        if (sp.getBoolean(prefKey, false)) {
                            val = String.format("+%s type:phone", val);
                        } else {
                            val = String.format("%s type:phone", val);
                        }
                    } else if (dataType.equals("textarea")) {
                        val = String.format("%s type:textarea", val);
                    }

                    // Only fieldsNameValue is read by the second pass below.
                    fieldsNameValue.add(new NameValuePair(field.caption, val));

                    fieldsText.add(String.format("%s: %s", field.caption, val));

                } catch (Exception ex) {
                    // A failing field is logged under TAG and skipped, and later fields still
                    // render.
                    AppLogger.logError(TAG, ex);
                }
            }
        }

        final Context context = itemView.getContext();

        for (NameValuePair field : fieldsNameValue)
        {
            ViewGroup fieldView;

            // Markers are tested in the order textarea, phone, url, so the first one found decides
            // the layout.
            int isTextArea = field.getValue().indexOf("type:textarea");
            int isPhone = field.getValue().indexOf("type:phone");

            if (isTextArea != -1) {
                fieldView = (ViewGroup) LayoutInflater.from(context)
                        .inflate(R.layout.layout_route_field_textarea, container, false);

                TextView nameView = fieldView.findViewById(R.id.name);

                // A textarea row puts "Caption: " and the orange-coloured value into the same name
                // TextView.
                nameView.setText(new SpannableString(field.getName() + ": "));

                // The marker always follows the space added by the format, so the pre-decremented
                // index drops that space as well: in "abc type:textarea" the marker is at 4,
                // --isTextArea gives 3, and substring(0, 3) is "abc".
                Spannable span = new SpannableString(field.getValue().substring(0, --isTextArea));
                span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.al_orange_main)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                nameView.append(span);
            } else if (isPhone != -1) {
                fieldView = (ViewGroup) LayoutInflater.from(context)
                        .inflate(R.layout.layout_route_field_phone, container, false);

                TextView nameView = fieldView.findViewById(R.id.name);
                nameView.setText(field.getName());

                TextView valueView = fieldView.findViewById(R.id.value);

                valueView.setText(field.getValue().substring(0, --isPhone));
                // Linkify turns recognised phone numbers in the text into tappable links.
                Linkify.addLinks(valueView, Linkify.PHONE_NUMBERS);
            } else {
                fieldView = (ViewGroup) LayoutInflater.from(context)
                        .inflate(R.layout.layout_route_field, container, false);

                TextView nameView = fieldView.findViewById(R.id.name);
                nameView.setText(field.getName());

                TextView valueView = fieldView.findViewById(R.id.value);

                int isUrl = field.getValue().indexOf("type:url");

                if (isUrl != -1) {
                    valueView.setText(field.getValue().substring(0, --isUrl));
                    Linkify.addLinks(valueView, Linkify.WEB_URLS);
                } else {
                    // A value without a marker is shown as collected.
                    valueView.setText(field.getValue());
                }
            }
            container.addView(fieldView);
        }
    }

    /**
     * Rebuilds a horizontal action strip from the ROUTE_DETAILS items, filtered for this stop;
     * taps go to actionListener.
     */
    private void addToolBox(final ViewGroup container, final ResponseDeliveryComps comps) {
        if (container.getChildCount() > 0)
            container.removeAllViews();

        final Context context = itemView.getContext();

        ToolboxAdapter adapter = new ToolboxAdapter(ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS,
                1,
                context,
                ToolboxAdapter.loadItems(ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS),
                actionListener,
                new ToolboxFilter() {
                    @Override
                    public boolean accept(ToolboxItem item) {
                        // Any action not listed is accepted. TASKS needs at least one task; the
                        // other two need a user whose matching permission flag is set.
                        boolean result = true;
                        switch (item.action) {
                            case TASKS:
                                result = comps.Task_List != null && comps.Task_List.size() > 0;
                                break;
                            case NOTIFY_CLIENTS:
                                result = ORM.getUser() != null && ORM.getUser().Mobile_AllowSendNotif;
                                break;
                            case CHANGE_COMP_COORDS:
                                result = ORM.getUser() == null ? false : ORM.getUser().Mobile_AllowSetCoord;
                                break;
                        }
                        return result;
                    }
                });

        // The row's adapter position goes along as payload so the action handler can tell which
        // stop the action came from; it is taken at bind time.
        adapter.setPayload(getAdapterPosition());
        ToolboxTouchCallback callback = new ToolboxTouchCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);

        // The inflated toolbox layout's own RecyclerView (R.id.list) hosts the adapter, and the
        // whole layout is added to the container.
        View rView = LayoutInflater.from(context).inflate(R.layout.toolbox, container, false);
        RecyclerView view = rView.findViewById(R.id.list);

        view.setHasFixedSize(false);
        view.setAdapter(adapter);
        view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        view.addItemDecoration(new ToolboxSpacingDecoration(context));

        // Connects the touch callback built on the adapter to this inner list.
        helper.attachToRecyclerView(view);

        container.addView(rView);
    }

    /**
     * Must run on every bind, reuse included: the header is always refreshed, and expand decides
     * whether the toolbox and details are built or emptied.
     */
    public void bind(ResponseDeliveryComps comps, boolean expand)
    {
        bindHeader(comps, expand);
        bindTools(comps, expand);
    }

    private void bindTools(ResponseDeliveryComps comps, boolean expand)
    {
        ViewGroup toolboxContainer = itemView.findViewById(R.id.toolBox);
        ViewGroup container = itemView.findViewById(R.id.details);

        // Collapsing removes the views, so a recycled holder shown collapsed carries no leftover
        // content.
        if (expand) {
            addToolBox(toolboxContainer, comps);
            addDetailFields(container, comps);
        } else {
            toolboxContainer.removeAllViews();
            container.removeAllViews();
        }
    }

    private void bindHeader(ResponseDeliveryComps comps, boolean expand) {
        final Context context = itemView.getContext();
        View header = itemView.findViewById(R.id.header);

        if (expand)
            header.setBackgroundColor(context.getResources().getColor(R.color.al_orange_main));
        else
            header.setBackgroundColor(ALApp.UiResources.color_al_white);

        TextView pos = header.findViewById(android.R.id.text1);
        TextView comp = header.findViewById(android.R.id.text2);

        TextView addr = header.findViewById(R.id.text1_address);

        // The address-priority preference swaps the lines. When true, text2 shows the address and
        // may wrap, and text1_address shows Comp_Name. When false, text2 is single-line with
        // Comp_Name and text1_address shows the address.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String compAddrPriorityKey = context.getString(R.string.pref_key_address_priority);
        boolean isComp = sp.getBoolean(compAddrPriorityKey, false);

        // For Pos_Id 3 and Time_Arrival "10:30" this reads "3. 10:30".
        String numberAndTime = String.format("%d. %s",
                comps.Pos_Id,
                comps.Time_Arrival);

        String secondLine;
        String thirdLine;
        if (isComp) {
            comp.setSingleLine(false);
            thirdLine = String.format("%s", comps.Comp_Name);
            secondLine = String.format("%s", comps.Address);
        } else {
            comp.setSingleLine(true);
            thirdLine = String.format("%s", comps.Address);
            secondLine = String.format("%s", comps.Comp_Name);
        }

        ResponseDeliveryComps cop = ORM.getCurrentCompPosition();

        // The stop whose Pos_Ident matches ORM's current position gets an orange header with black
        // address text; any other gets a white header with orange address text.
        if(cop != null && cop.Pos_Ident == comps.Pos_Ident) {
            header.setBackgroundColor(context.getResources().getColor(R.color.al_orange_main));
            addr.setTextColor(context.getResources().getColor(R.color.al_black));
        } else {
            header.setBackgroundColor(context.getResources().getColor(R.color.al_white));
            addr.setTextColor(context.getResources().getColor(R.color.al_orange_main));
        }

        ImageView photos = itemView.findViewById(R.id.photosIndicator);
        // Indicators looked up on itemView are null-checked, so a row layout without them still
        // binds.
        if (photos != null) {
            if (comps.Photos != null && comps.Photos.size() > 0) {
                photos.setVisibility(View.VISIBLE);
            } else {
                photos.setVisibility(View.GONE);
            }
        }

        BitmapDrawable warningIcon = null;
        // Warning types 2 and 3 each pick an image from UiResources; any other value hides the
        // marker.
        if (comps.Warning_Type_Id == 2) {
            warningIcon = ALApp.UiResources.img_route_wait;
        } else if (comps.Warning_Type_Id == 3) {
            warningIcon = ALApp.UiResources.img_route_late;
        }

        ImageView warningIndicator = header.findViewById(R.id.marker_warning);

        if (warningIcon != null) {
            warningIndicator.setImageDrawable(warningIcon);
            warningIndicator.setVisibility(View.VISIBLE);
        } else {
            warningIndicator.setVisibility(View.GONE);
        }

        ImageView visited = itemView.findViewById(R.id.visitedIndicator);

        if (visited != null) {
            if (comps.Is_Visited) {
                visited.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space reserved, so the layout does
                // not shift when a stop becomes visited.
                visited.setVisibility(View.INVISIBLE);
            }
        }

        TextView selected = header.findViewById(android.R.id.selectTextMode);

        pos.setText(numberAndTime);

        addr.setText(thirdLine);

        comp.setText(secondLine);

        ImageView tasksIndicator = itemView.findViewById(R.id.tasksIndicator);

        if (tasksIndicator != null) {
            if (comps.Task_List != null) {
                tasksIndicator.setVisibility(View.VISIBLE);

                // The tint starts as the theme colour: COMPLETED switches it to green,
                // PARTIAL_COMPLETED to red, NO_TASKS hides the icon, and any other state keeps the
                // theme colour.
                int color = iconColor;

                switch (comps.tasksState) {
                    case NO_TASKS:
                        tasksIndicator.setVisibility(View.GONE);
                        break;
                    case COMPLETED:
                        color = context.getResources().getColor(R.color.al_green);
                        break;
                    case PARTIAL_COMPLETED:
                        color = context.getResources().getColor(R.color.textColorRed);
                        break;
                }

                ImageViewCompat.setImageTintList(tasksIndicator, ColorStateList.valueOf(color));
            } else {
                tasksIndicator.setVisibility(View.GONE);
            }
        }

        LinearLayout layoutProp = header.findViewById(R.id.rd_gr_layout_prop);
        if (layoutProp.getChildCount() > 0)
            layoutProp.removeAllViews();

        // The column strip is emptied just above because addFieldRows only appends.
        addFieldRows(comps, layoutProp);
    }
}
