/*
 * Lists log files by name in an AdapterView from a fixed array. The array's length is the row
 * count, and each row shows only the file's name.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renneza.spywaredetector.R;

public class LogFileAdapter extends BaseAdapter {

    public Context context;
    public LogFile[] files;

    public LogFileAdapter(Context context, LogFile[] files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is, and only its title text is replaced.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_logfile_delete, null);
        }
        TextView title = view.findViewById(R.id.mTitle);
        title.setText(files[position].name);
        return view;
    }

    public static class LogFile {
        public final String name;
        /**
         * Stored with the name but not shown by the row.
         */
        public final int size;

        public LogFile(String name, int size) {
            this.size = size;
            this.name = name;
        }
    }
}
