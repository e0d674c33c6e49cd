/*
 * Lists host groups with their hosts in an expandable list and lets the user add, edit, delete and
 * open them. In onStart the fragment registers as a database observer, and it rebuilds the list
 * through updateList whenever a Host or HostGroup object reports an update. A long press gives a
 * per-host or per-group menu, a tap opens a HostFragment for the host, and the floating button
 * offers to add a group or a host.
 */
package com.fentarex.scriptkitty.app.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;
import com.fentarex.scriptkitty.app.HostsAdapter;
import com.fentarex.scriptkitty.app.R;
import com.fentarex.scriptkitty.app.entities.Couple;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.entities.HostGroup;
import com.ormy.Application;
import com.ormy.DatabaseObserver;
import com.ormy.Model;

import java.util.ArrayList;

public class HostListFragment extends Fragment implements DatabaseObserver {

	@InjectView(R.id.hostList)
	private ExpandableListView listView;
	@InjectView(R.id.fab)
	private FloatingActionButton fab;

	/**
	 * Replaced on each updateList; the context menu and click handlers resolve positions against
	 * whichever adapter is current.
	 */
	private HostsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.host_list, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker t = Application.getTracker();
		t.setScreenName("Host List Fragment");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		Application.setCurrentActivity(this.getActivity());
		setHasOptionsMenu(true);
		// Changes reach databaseObjectUpdated until onDestroy unregisters this fragment.
		Application.getDatabase().registerObserver(this);

		// Views exist only after onCreateView, so injection runs here, before any listener is
		// attached.
		Aibolit.doInjections(this, getView());
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The packed position holds the row type plus group and child indices; the child
				// index has no meaning for group rows.
				ExpandableListView.ExpandableListContextMenuInfo cmi = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
				int type = ExpandableListView
						.getPackedPositionType(cmi.packedPosition);
				int group = ExpandableListView
						.getPackedPositionGroup(cmi.packedPosition);
				int child = ExpandableListView
						.getPackedPositionChild(cmi.packedPosition);
				// Child rows are hosts and get edit and delete; any other row type is treated as a
				// group and gets only delete.
				if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					final Host host = (Host) adapter.getChild(group, child);
					MenuItem mi = menu.add(R.string.edit);
					mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							new EditHostDialog().show(getActivity(), host);
							return true;
						}
					});

					mi = menu.add(R.string.delete);
					mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							AlertHelper.yesNo(getActivity(),
									getString(R.string.delete_host_),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Deletes each Couple whose hostID compares equal to
											// host.id, then deletes the host.
											ArrayList<Couple> coupleList = Couple
													.get(Couple.class).list();
											for (Couple couple : coupleList) {
												if (couple.hostID == host.id) {
													couple.delete();
												}
											}
											host.delete();
											
										}
									}, null);

							return true;
						}
					});

				} else {
					final HostGroup hgroup = (HostGroup) adapter
							.getGroup(group);
					MenuItem mi = menu.add(R.string.delete);
					mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							AlertHelper.yesNo(getActivity(),
									getString(R.string.delete_group_),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// A group named exactly "Default" is never removed;
											// the check compares the name case-sensitively.
											if (hgroup.name.equals("Default")) {
												Toast.makeText(
														getActivity(),
														"Can not remove default group",
														Toast.LENGTH_SHORT)
														.show();
											} else {

												// move the group's hosts to the default group before deleting it
												for (Host h : hgroup.refs(
														Host.class, "hostGroup")
														.list()) {
													// Each host is moved to the default group and saved
													// before its group is deleted, so no host keeps
													// pointing at the deleted group.
													h.setDefaultGroup();
													h.save();
												}
												hgroup.delete();
												// Refreshes the list directly after the delete.
												updateList();
											}
										}
									}, null);
							return true;
						}

					});
				}
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Opens the tapped host in a new HostFragment; returning true marks the click as
				// handled.
				Host h = (Host) adapter.getChild(groupPosition, childPosition);
				((MainActivity) getActivity()).addFragment(HostFragment
						.create(h));
				return true;
			}

		});
		updateList();
		// Links the button to the list's scrolling.
		fab.attachToListView(listView);
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A chooser dialog: the positive button creates a group from a typed name, and the
				// neutral button opens an empty host editor.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setPositiveButton("Add Group",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AlertHelper.input(getActivity(),
										getString(R.string.enter_name), "",
										new AlertHelper.InputCallback() {

											@Override
											public void onInput(String text) {
												// The new group is built with the application's
												// shared context and saved under whatever name was
												// typed, including an empty one.
												HostGroup g = new HostGroup(
														Application.dummyContext);
												g.name = text;
												g.save();
											}
										});

							}
						});

				builder.setNeutralButton("Add Host",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new EditHostDialog().show(getActivity(), null);
							}
						});
				builder.show();
			}
		});

	}

	@Override
	public void onDestroy() {
		Application.getDatabase().unregisterObserver(this);		
		super.onDestroy();
	}

	/**
	 * Reloads every HostGroup from the database into a new adapter and expands each group so its
	 * hosts show without a tap; any exception thrown while expanding is ignored.
	 */
	public void updateList() {
		ArrayList<HostGroup> groups = new ArrayList<HostGroup>();
		groups.addAll(HostGroup.get(HostGroup.class).list());
		adapter = new HostsAdapter(getActivity(), groups);
		listView.setAdapter(adapter);
		try {
			for (int i = 0; i < groups.size(); i++) {
				listView.expandGroup(i);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void databaseObjectUpdated(Model<?> object) {
		// Only the exact Host and HostGroup classes trigger a refresh; subclasses and other models
		// are ignored.
		if (object.getClass().equals(Host.class)) {
			updateList();
		}
		if (object.getClass().equals(HostGroup.class)) {
			updateList();
		}
	}

}
