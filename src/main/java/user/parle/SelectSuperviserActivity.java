/*
 * Lets the user pick a supervisor from code and name lists passed in the launching bundle, then
 * opens SuperviserWiseSummaryActivity with the chosen code, name and the year. The two lists are
 * parallel, so spinner position i maps back to index i of each.
 */
package user.parle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;

public class SelectSuperviserActivity extends AppCompatActivity {
    private ArrayList<String> superviserName;
    private ArrayList<String> superviserCode;
    private String year;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_superviser);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The lists arrive as Serializable extras under "scode" and "sname" and are cast unchecked
        // to ArrayList<String>.
        superviserCode = ((ArrayList<String>) bundle.getSerializable("scode"));
        superviserName = ((ArrayList<String>) bundle.getSerializable("sname"));
        year = getIntent().getBundleExtra("bundle").getString("year");

        ArrayList<String> lst = new ArrayList<>();

        // Labels read "name (code)"; the loop runs over superviserCode, so superviserName needs at
        // least as many entries.
        for (int i = 0; i < superviserCode.size(); i++) {
            lst.add(superviserName.get(i) + " (" + superviserCode.get(i) + ")");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SelectSuperviserActivity.this, R.layout.list, R.id.textView1, lst);
        final Spinner spnSuperviser = (Spinner) findViewById(R.id.spinner1);
        spnSuperviser.setAdapter(adapter);

        Button btnSubmit = (Button) findViewById(R.id.button1);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is negative when nothing is selected, such as with an empty list,
                // and the click then does nothing.
                if (spnSuperviser.getSelectedItemPosition() < 0) {
                    return;
                }
                Intent in = new Intent(SelectSuperviserActivity.this, SuperviserWiseSummaryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("year", year);
                bundle.putString("scode", superviserCode.get(spnSuperviser.getSelectedItemPosition()));
                bundle.putString("sname", superviserName.get(spnSuperviser.getSelectedItemPosition()));
                in.putExtra("bundle", bundle);
                startActivity(in);
            }
        });
    }
}
