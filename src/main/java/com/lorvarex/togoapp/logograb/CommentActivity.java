/*
 * Shows a list of comments inside the shared main area of a back-navigation screen. The intent
 * extras decide whether the comments belong to a logo content or to a user. It inflates the
 * comment layout, binds a CommentAdapter to its list and asks the adapter to load from the server
 * straight away.
 */
package com.lorvarex.togoapp.logograb;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoBackActivity;
import com.lorvarex.togoapp.utils.CustomR;

public class CommentActivity extends TogoBackActivity {
	//Lista de comentarios
	private ListView listView;
	private CommentAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((TextView)findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText("Comments");
		
		//Inflater y layout de la lista de comentarios
		ViewGroup mainArea = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"));
		View comment = getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_comment_activity"), null);
		mainArea.addView(comment);
		listView = (ListView)comment.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "commentListView"));
		
		//Configuración comentarios
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("logoContentId")) {
			int logoContentId = getIntent().getExtras().getInt("logoContentId");
			adapter = new CommentAdapter(this, CommentAdapter.CommentType.brandComment, logoContentId);
		} else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("userComment")) {
			int userId = getIntent().getExtras().getInt("userComment");
			adapter = new CommentAdapter(this, CommentAdapter.CommentType.userComment, userId);
		}
		listView.setAdapter(adapter);
		// refresh only starts the network request, so the list stays empty until the adapter's
		// callback fills it.
		adapter.refresh();
		
	}

}
