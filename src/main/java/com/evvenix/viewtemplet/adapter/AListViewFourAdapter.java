/*
 * Binds rows that each show a name and an embedded GridView of cells, and reports a tap on a cell
 * as a pair of row index and cell index. On each bind, getView builds a fresh CellAdapter from the
 * row's grid data. It also attaches a click listener that captures the row position, so the inner
 * grid's cell position and the outer row position reach OnCellSelectListener together. The
 * listener field is read at tap time, so it may be set or replaced after rows are already bound.
 */
package com.evvenix.viewtemplet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evvenix.ViewFinder;
import com.evvenix.res.R;
import com.evvenix.viewtemplet.bean.AListViewFourBean.AListViewFourCellBean;
import com.evvenix.viewtemplet.bean.AListViewFourBean.AListViewFourItemBean;

import java.util.List;

public class AListViewFourAdapter extends BaseAdapter {
    /**
     * Kept by reference as passed in; its size drives getCount and its entries are read by
     * position, so changes to the list show after the adapter is told its data changed.
     */
    private final List<AListViewFourItemBean> items;
    private final LayoutInflater inflater;
    private Context context;

    /**
     * Optional; while it is null, cell taps are ignored.
     */
    private OnCellSelectListener listener;

    @Override
    public Object getItem(int position) {
        return this.getBean(position);
    }

    public OnCellSelectListener getListener() {
        return listener;
    }

    public void setListener(OnCellSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The raw List is assigned to the typed field unchecked, so every element must be an
     * AListViewFourItemBean or a ClassCastException appears when a row reads it.
     */
    public AListViewFourAdapter(Context context, List items) {
        super();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AListViewFourItemBean getBean(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflating against parent without attaching gives the row the parent's layout params,
            // while the list still attaches the row itself.
            view = inflater.inflate(R.layout.vt_alistviewfour_fragment_item, parent, false);
        }

        AListViewFourItemBean bean = items.get(position);
        TextView nameView = (TextView) ViewFinder.find(view, R.id.name);
        nameView.setText(bean.getName());

        GridView gridView = (GridView) ViewFinder.find(view, R.id.gridview);
        if (bean.getGridData() != null) {
            // A new cell adapter on every bind keeps a recycled row from showing the cells of the
            // row it last displayed.
            CellAdapter cellAdapter = new CellAdapter(context, bean.getGridData());
            gridView.setAdapter(cellAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int cellPosition, long id) {
                    if (listener != null) {
                        // position is the outer row captured through the final parameter, so
                        // tapping the third cell of row 1 reports onCellSelected(1, 2).
                        listener.onCellSelected(position, cellPosition);
                    }
                }
            });
        } else {
            // Empties a recycled grid that still holds another row's cells when this row has no
            // grid data.
            gridView.setAdapter(null);
        }

        return view;
    }

    /**
     * Adapter for one row's cells, showing each cell's expand name in a single TextView and using
     * the same position-based ids as the outer adapter.
     */
    private class CellAdapter extends BaseAdapter {
        private final List<AListViewFourCellBean> cells;
        private final LayoutInflater inflater;
        private Context context;

        @Override
        public Object getItem(int position) {
            return this.getCell(position);
        }

        public CellAdapter(Context context, List cells) {
            super();
            this.context = context;
            this.cells = cells;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        public AListViewFourCellBean getCell(int position) {
            return cells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.vt_alistviewfour_fragment_cell, parent, false);
            }

            AListViewFourCellBean bean = cells.get(position);
            TextView nameView = (TextView) ViewFinder.find(view, R.id.name);
            nameView.setText(bean.getExpand_name());
            return view;
        }

    }

    public interface OnCellSelectListener {

        /**
         * parentPosition is the row index in the outer list; childposition is the cell index
         * within that row's grid.
         */
        void onCellSelected(int parentPosition, int childposition);
    }
}
