/*
 * Lists board members read from a bundled JSON asset, with a header row whose button opens a map
 * of all of them. onCreateView inflates the list layout and the header. openFileAndParseJSON then
 * reads the asset into a string, and parseJsonAndSetupAdapter builds the members, the adapter and
 * the header's click handler. Tapping a row opens that member's detail fragment through the
 * hosting MainActivity.
 */
package de.belvetor.kongressapp;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import de.belvetor.kongressapp.model.BoardMember;
import de.belvetor.kongressapp.model.BoardmemberAdapter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardmemberFragment extends ListFragment {
    private BoardmemberAdapter mAdapter;
    private View mHeader;

    public BoardmemberFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_referenten, container, false);

        // Inflated without a parent because it is later attached to the list as a header view, not
        // to a container.
        mHeader = inflater.inflate(R.layout.boardmember_header, null);

        setHasOptionsMenu(true);

        openFileAndParseJSON("kh_it_board_members.json", v);

        return v;
    }

    /**
     * Expects an object whose board field holds a members array; a missing key throws
     * JSONException, which the caller only logs, leaving the list without adapter or header.
     */
    private void parseJsonAndSetupAdapter(final View v, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONArray members = object.getJSONObject("board").getJSONArray("members");
        final ArrayList<BoardMember> foundMembers = new ArrayList<BoardMember>();

        for (int i = 0; i < members.length(); i++) {
            BoardMember member = new BoardMember(members.getJSONObject(i));
            foundMembers.add(member);
        }

        Log.d("BoardmemberFragment", "Got " + foundMembers.size() + " members");

        mAdapter = new BoardmemberAdapter(getActivity(), foundMembers);
        ListView lv = (ListView) v.findViewById(android.R.id.list);

        Button button = (Button) mHeader.findViewById(R.id.map_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured list holds every parsed member, and all of it is passed to the map
                // fragment.
                NavigationFragment fragment = NavigationFragment.newInstance(foundMembers);
                ((MainActivity) getActivity()).switchContent(fragment, true);
            }
        });

        // The header is added before setAdapter, the order older list views require for header
        // views.
        lv.addHeaderView(mHeader);
        lv.setAdapter(mAdapter);
    }

    private void openFileAndParseJSON(String filename, View v) {
        try {
            InputStream is = getActivity().getAssets().open(filename);
            String json = convertStreamToString(is);
            parseJsonAndSetupAdapter(v, json);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream as UTF-8 in 2048-char chunks into a StringWriter; the finally block closes
     * the stream even if reading fails, while the IOException still reaches the caller.
     */
    private static String convertStreamToString(InputStream is) throws IOException {

        final Writer writer = new StringWriter();
        final char[] buffer = new char[2048];
        try {
            final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return writer.toString();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position counts the header row, which the list view's own lookup skips.
        BoardMember member = (BoardMember) l.getItemAtPosition(position);
        BoardmemberDetailFragment destination = BoardmemberDetailFragment.newInstance(member);

        ((MainActivity) getActivity()).switchContent(destination, true,
                "Vorstandsmitglied");
    }
}
