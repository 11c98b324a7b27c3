/*
 * Builds a search screen with a gray list of hint strings from resources and a text field with a
 * button. Tapping a hint or submitting typed text opens ContentActivity. Both paths give it a feed
 * address built from the same search pattern, the encoded query and the device locale's country
 * code. Empty input only shows a toast.
 */
package drarivex.sjogging;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class NickiFragment extends Fragment {
    TextView input;
    Button submit;
    String lang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View gview = inflater.inflate(R.layout.fragment_nicki, container, false);

        final ListView list = gview.findViewById(R.id.nicki_list);
        // Country code of the current locale, read each time the view is created and appended as
        // the lang parameter of both searches.
        lang = getActivity().getResources().getConfiguration().locale.getCountry();
        input = gview.findViewById(R.id.nicki_editText);
        submit = gview.findViewById(R.id.nicki_button);
        String[] values = getResources().getStringArray(R.array.nicki_hints);

        // Overrides getView only to gray the built-in text1 view; recycled rows also pass through
        // here, so every shown row gets the color again.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, values) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.GRAY);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The adapter holds the hint strings, so the item at the tapped position is that
                // hint's text.
                final String itemValue = (String) list.getItemAtPosition(position);
                Intent intent_content = new Intent(NickiFragment.this.getActivity(), ContentActivity.class);
                // The hint text is URL-encoded, so spaces or '?' in a hint stay part of the search.
                intent_content.putExtra("feed", "http://www.runner-site.example/csearch/" + Uri.encode(itemValue) + "&android&ref=app&lang=" + lang);
                startActivity(intent_content);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = input.getText().toString();
                // Only an exact empty string is rejected; input made of spaces still starts a
                // search.
                if (str.equals("")) {
                    Toast.makeText(getActivity(), "you aks me nothing?", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent_content = new Intent(NickiFragment.this.getActivity(), ContentActivity.class);
                    // Same feed pattern and encoding as the hint list, so typed queries and tapped
                    // hints open the same kind of search page.
                    intent_content.putExtra("feed", "http://www.runner-site.example/csearch/" + Uri.encode(str) + "&android&ref=app&lang=" + lang);
                    startActivity(intent_content);
                }
            }
        });

        return gview;
    }

}
