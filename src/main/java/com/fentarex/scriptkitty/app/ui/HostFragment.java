/*
 * Shows one host's name and login and the tasks a background service runs against it, with menus
 * to run scripts, edit or delete the host, and act on single tasks. The host comes from create()
 * or is restored from the saved-state bundle under the key "host". Each onStart binds a
 * ServiceConnector; once onServiceConnected fires, the fragment registers itself as a monitor, and
 * every onServiceUpdates callback rebuilds the task list from the service pool. onStop unregisters
 * the monitor and disconnects, so the list refreshes only while the fragment is started.
 */
package com.fentarex.scriptkitty.app.ui;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fentarex.scriptkitty.app.IServiceClient;
import com.fentarex.scriptkitty.app.R;
import com.fentarex.scriptkitty.app.ServiceConnector;
import com.fentarex.scriptkitty.app.entities.Couple;
import com.fentarex.scriptkitty.app.entities.Host;
import com.fentarex.scriptkitty.app.service.ISKService;
import com.fentarex.scriptkitty.app.service.ISKServiceMonitor;
import com.fentarex.scriptkitty.app.service.Task;
import com.ormy.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HostFragment extends Fragment implements IServiceClient,
		ISKServiceMonitor {

	/**
	 * Null means no host was chosen; onStart then shows the no-content view and
	 * onCreateOptionsMenu adds no items.
	 */
	public Host host = null;

	/**
	 * Stores the host in a field rather than in fragment arguments, so after recreation it comes
	 * back only through onSaveInstanceState and onCreateView.
	 */
	public static HostFragment create(Host h) {
		HostFragment f = new HostFragment();
		f.host = h;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A host set by create() wins; the bundle is read only when the field is empty, as after
		// the system recreates the fragment.
		if (host == null && savedInstanceState != null) {
			host = savedInstanceState.getParcelable("host");
		}
		return inflater.inflate(R.layout.host, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("host", host);
	}

	@InjectView(R.id.name)
	private TextView name;
	@InjectView(R.id.description)
	private TextView description;
	@InjectView(R.id.content)
	private View content;
	@InjectView(R.id.no_content)
	private View noContent;
	@InjectView(R.id.task_list)
	private ListView taskList;

	private TasksAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker t = Application.getTracker();
		t.setScreenName("Host Fragment");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// A new connector on each start pairs with the disconnect in onStop; the service calls
		// below go through its service field, which is usable only after onServiceConnected.
		connector = new ServiceConnector(getActivity(), this);
		// Injection needs the view inflated in onCreateView, so it runs here; the annotated fields
		// stay null until then.
		Aibolit.doInjections(this, getView());
		name.setText(host == null ? getString(R.string.no_host_selected)
				: host.name);
		// Shows the login as username@hostName, e.g. root@example-host, or a blank line when there
		// is no host.
		description
				.setText(host == null ? "" : host.username + "@" + host.hostName);
		content.setVisibility(host == null ? View.GONE : View.VISIBLE);
		noContent.setVisibility(host == null ? View.VISIBLE : View.GONE);
		taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A plain tap opens the same context menu as a long press.
				taskList.showContextMenuForChild(view);
			}
		});
		taskList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo cmi) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) cmi;
				// info.position indexes the adapter that updateTaskList last installed.
				final Task task = (Task) adapter.getItem(info.position);
				MenuItem mi = menu.add(R.string.save_log_to_sd);
				mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						task.saveToSD();
						Toast.makeText(getActivity(), R.string.saved,
								Toast.LENGTH_SHORT).show();
						return true;
					}
				});

				// Abort is offered only while the task runs; finished tasks get only the save
				// option.
				if (!task.finished) {
					mi = menu.add(R.string.abort);
					mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							try {
								// Asks the service to abort; a RemoteException is only logged and
								// the item still counts as handled.
								connector.service.abort(task);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							return true;
						}
					});
				}
			}
		});
	}

	/**
	 * Read-only view over the tasks list that updateTaskList fills; row positions double as item
	 * ids.
	 */
	private class TasksAdapter extends BaseAdapter {

		public List<Task> tasks;

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			// Reuses the recycled row when one is given and inflates R.layout.task only otherwise.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				view = inflater.inflate(R.layout.task, parent, false);
			}

			Task t = tasks.get(index);
			((TextView) (view.findViewById(R.id.title)))
					.setText(t.script.name);
			((TextView) (view.findViewById(R.id.status)))
					.setText(t.finished ? R.string.complete
							: R.string.running);
			// The progress indicator shows only for running tasks.
			view.findViewById(R.id.progress).setVisibility(
					t.finished ? View.GONE : View.VISIBLE);
			((TextView) (view.findViewById(R.id.log)))
					.setText(t.output);

			return view;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public Object getItem(int index) {
			return tasks.get(index);
		}

		@Override
		public int getCount() {
			return tasks.size();
		}

	}

	/**
	 * Adds items only when a host is set, so with no host the menu stays empty. Run script is
	 * always on the action bar and the other items go to the overflow.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (host != null) {
			MenuItem mi = menu.add(R.string.run_script);
			mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					ScriptsFragment f = new ScriptsFragment();
					f.host = host;
					((MainActivity) getActivity()).showDetailPane(f, true);
					return true;
				}
			});
			mi.setIcon(R.drawable.ic_play_arrow_white_24dp);
			mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			mi = menu.add(R.string.run_group_script_);
			mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					ScriptsFragment f = new ScriptsFragment();
					// The group variant passes the host's group instead of the host, so the script
					// list targets the whole group.
					f.group = host.hostGroup;
					((MainActivity) getActivity()).showDetailPane(f, true);
					return true;
				}
			});
			mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

			mi = menu.add(R.string.edit_host);
			mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					new EditHostDialog().show(getActivity(), host);
					return true;
				}
			});
			mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

			mi = menu.add(R.string.delete_host);
			mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					AlertHelper.yesNo(getActivity(),
							getString(R.string.delete_host_),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Scans every Couple and deletes those whose hostID compares
									// equal to host.id before the host itself is deleted.
									ArrayList<Couple> coupleList = Couple
											.get(Couple.class).list();
									for (Couple couple : coupleList) {
										if (couple.hostID == host.id) {
											couple.delete();
										}
									}
									host.delete();
									// Leaves the screen because the host it shows is gone.
									getActivity().onBackPressed();
								}
							}, null);
					return true;
				}
			});
			mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		}

	}

	/**
	 * Builds a new adapter on each call instead of changing the old one, and does so on the UI
	 * thread because service callbacks may arrive on another thread. If getPool throws, the list
	 * stays empty but is still installed.
	 */
	public void updateTaskList() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter = new TasksAdapter();
				try {
					adapter.tasks = new ArrayList<Task>();
					for (Task t : connector.service.getPool()) {
						// Tasks whose host has no id are skipped. No host, or a null id on this
						// fragment's host, matches nothing.
						if (host != null && t.host.id != null && t.host.id.equals(host.id)) {
							adapter.tasks.add(t);
						}
					}
					// Reverses the pool order so the pool's last task shows first; e.g. pool tasks
					// a, b, c for this host are listed c, b, a.
					Collections.reverse(adapter.tasks);

				} catch (RemoteException e) {
					e.printStackTrace();
				}
				taskList.setAdapter(adapter);
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// connector is null if onStart never ran, and service is null if the bind never completed,
		// in which case there is no monitor to unregister.
		if (connector != null) {
			try {
				if (connector.service != null) {
					connector.service.unregisterMonitor(this);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			connector.disconnect();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private ServiceConnector connector;

	@Override
	public void onServiceConnected(ISKService service) {
		try {
			// Registering before the first fetch lets every later change reach onServiceUpdates;
			// if registration fails, the current pool is still shown once.
			service.registerMonitor(this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		updateTaskList();
	}

	@Override
	public IBinder asBinder() {
		return connector.service.asBinder();
	}

	@Override
	public void onServiceUpdates() throws RemoteException {
		// The service calls this when its tasks change; the whole list is rebuilt.
		updateTaskList();
	}

}
