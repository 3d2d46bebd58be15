package jalsanor.hamastars.ebook.socket;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TestBooks;
import jalsanor.hamastars.ebook.TestServers;
import jalsanor.hamastars.ebook.bookcaseView.BookcaseJobsTest;
import jalsanor.hamastars.ebook.bookcaseView.BookcaseTest;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.synchronism.lobby.LobbyActivity;
import jalsanor.hamastars.ebook.utility.DataTypeOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSynState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;
import standin.StandInServers;

/** Classroom sync from the reader's toolbar sync button, against the stand-in relay of stubs/. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = SyncTest.ShadowRegistrarContext.class)
public class SyncTest {
	/**
	 * On Android a receiver gets the context that registered it (the activity: the receivers here cast it so);
	 * Robolectric passes a ContextImpl, so this hands on the registering activity (one of {@link #activities}).
	 */
	@Implements(BroadcastReceiver.class)
	public static class ShadowRegistrarContext extends ShadowBroadcastReceiver {
		static final List<Activity> activities = new ArrayList<>();
		@RealObject
		private BroadcastReceiver real;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
				for (Activity activity : activities)
					if (registered.getBroadcastReceiver() == real && activity.getBaseContext() == registered.getContext())
						context = activity;
			super.onReceive(context, intent, abort);
		}
	}

	private static ServiceController<ServiceManager> service;
	private Main main;

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	@AfterClass
	public static void stopServers() {
		TestServers.stop();
	}

	/**
	 * A logged-in reader showing a three-page book; the shipped config.xml switches sync on and lists its button (31).
	 */
	@Before
	public void openBook() throws Exception {
		GlobalSetting.isLogIn = true;
		GlobalSetting.Account = "alice";
		main = TestBooks.open(TestBooks.makeBook(3));
		ShadowRegistrarContext.activities.add(main);
	}

	@After
	public void closeBook() throws Exception {
		if (service != null)
			service.destroy();
		service = null;
		TestBooks.close(main);
		ShadowRegistrarContext.activities.clear();
		GlobalSetting.screenSynState = ScreenSynState.screenSynStateNone;
		GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateNonHost;
		Config.isExecutiveYuanV2 = false;
		GlobalSetting.initialMeetingRoomID = null;
		Config.screenSyncHostPort = StandInServers.RELAY_PORT;
		GlobalSetting.isLogIn = false;
		GlobalSetting.Account = "";
	}

	@Test
	public void followsAnotherClientInOneRoomAndIsFollowed() throws Exception {
		String book = Config.getCurrentBookName();
		try (Peer peer = new Peer()) {
			peer.send(ScreenSyncMessage.screenSyncMessageRequestEnterRoom, "101");
			peer.await(ScreenSyncMessage.screenSyncMessageSetSyncState, new String(DataTypeOperation.intToByteArray(1), UTF_8));
			peer.send(ScreenSyncMessage.screenSyncMessageOpenBook, book); // as a sender's reader announces its book

			List<View> rooms = joinTheFirstRoom();
			assertEquals(2, rooms.size());
			assertTrue(rooms.get(0).getTag().toString().startsWith("101;Class 101;"));
			assertTrue(rooms.get(1).getTag().toString().startsWith("102;Teachers' room;"));

			peer.send(ScreenSyncMessage.screenSyncMessageNextPage, "1");
			until(() -> Main.controller.CurrentSlice == 1, "the app on page 2");

			String url = "http://127.0.0.1:" + StandInServers.HTTP_PORT + "/files/marquee.txt";
			peer.sendBrowser(ScreenSyncMessage.browserSyncMessageOpenBrowser, "");
			peer.sendBrowser(ScreenSyncMessage.browserSyncMessageNavigateToURL, url);
			ActivityController<SyncWebviewActivity> web = start(SyncWebviewActivity.class);
			runApp(300);
			assertEquals(url, shadowOf((WebView) web.get().findViewById(R.id.webView)).getLastLoadedUrl());
			web.pause().stop().destroy();
			new Instrumentation().callActivityOnResume(main); // back in the reader

			peer.send(ScreenSyncMessage.screenSyncMessageRequestSyncState, DataTypeOperation.combineTwoByte(DataTypeOperation.intToByteArray(1), GlobalSetting.UID.getBytes()));
			until(() -> GlobalSetting.screenSynState == ScreenSynState.screenSynStateSender, "the app made sender");
			Main.controller.nextPageWithCustomBehavior();
			peer.await(ScreenSyncMessage.screenSyncMessageNextPage, "2");
		}
	}

	/** Joined while logged in, the app keeps its login for a restore in its own files, not in shared storage. */
	@Test
	public void loginKeptForARestoreStaysOutOfSharedStorage() throws Exception {
		GlobalSetting.PassWord = "alice123";
		try (Peer peer = new Peer()) {
			peer.send(ScreenSyncMessage.screenSyncMessageRequestEnterRoom, "101");
			peer.await(ScreenSyncMessage.screenSyncMessageSetSyncState, new String(DataTypeOperation.intToByteArray(1), UTF_8));
			joinTheFirstRoom();
		}
		assertFalse(new File(new File(Config.SDCardRoot, Config.ModifyRootDirectoryPath), Config.RestoreFileName).exists());
		GlobalSetting.Account = GlobalSetting.PassWord = "";
		assertTrue("the restore file brings the login back", Config.restoreState());
		assertEquals("alice", GlobalSetting.Account);
		assertEquals("alice123", GlobalSetting.PassWord);
		GlobalSetting.PassWord = "";
	}

	@Test
	public void refusedConnectionOffersRetry() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			Config.screenSyncHostPort = free.getLocalPort();
		}
		Main.controller.buttonController.synButton.performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE) != null
				&& "Retry".contentEquals(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText()), "the retry dialog");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("Connection refused"));
		assertEquals(ScreenSynState.screenSynStateNone, GlobalSetting.screenSynState);
	}

	/** A server that ends its stream normally gets the connection closed by the app, not left open. */
	@Test
	public void closesTheConnectionTheServerEnds() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Config.screenSyncHostPort = server.getLocalPort();
			FutureTask<Integer> closed = new FutureTask<>(() -> {
				try (Socket app = server.accept()) {
					app.shutdownOutput();
					app.setSoTimeout(5000);
					while (app.getInputStream().read() >= 0)
						; // the app's first messages, then its end of stream
					return 0;
				}
			});
			new Thread(closed).start();
			Main.controller.buttonController.synButton.performClick();
			until(closed::isDone, "the server's read to end");
			closed.get();
		}
	}

	/**
	 * A camera frame longer than one datagram goes out in 8 KB pieces to the relay's port, which the app's own UDP
	 * listener holds on this host; the pieces that come back make the whole frame again.
	 */
	@Test
	public void videoFrameOfSeveralDatagramsIsJoined() throws Exception {
		Application app = syncStarted();
		app.sendBroadcast(new Intent(Config.PackageName + "SERVICE_RECEIVER").putExtra("StartUDPThread", ""));
		GlobalSetting.currentStreamUID = GlobalSetting.UID; // watching this client's camera
		byte[] frame = new byte[10000];
		for (int i = 0; i < frame.length; i++)
			frame[i] = (byte) i;
		Intent[] shown = new Intent[1];
		until(() -> {
			app.sendBroadcast(new Intent(Config.PackageName + "SERVICE_RECEIVER").putExtra("VideoStream", frame)); // once the listener is up
			for (Intent sent : shadowOf(app).getBroadcastIntents())
				if (shown[0] == null && sent.getAction().equals(Config.PackageName + "MAIN_RECEIVER") && sent.hasExtra("VideoStream"))
					shown[0] = sent;
			return shown[0] != null;
		}, "the frame to come back");
		GlobalSetting.currentStreamUID = null;
		assertArrayEquals(frame, shown[0].getByteArrayExtra("ByteArray"));
	}

	/** Hole punching while the relay's host can't be looked up (no network): each try gives up, so the stop ends it. */
	@Test
	public void holePunchingStopsWhileTheHostIsNotFound() throws Exception {
		Application app = syncStarted();
		String host = Config.screenSyncHostIP;
		Config.screenSyncHostIP = "relay.invalid";
		try {
			Thread punching = holePunchingStarted(app);
			runApp(200);
			app.sendBroadcast(new Intent(Config.PackageName + "SERVICE_RECEIVER").putExtra("StopHolePunching", ""));
			runApp(100);
			punching.join(3000);
			assertFalse(punching.isAlive());
		} finally {
			Config.screenSyncHostIP = host;
		}
	}

	/** In the bookcase, a page turn of the room (which names the sender's book) reaches the app's receivers once. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land-mdpi") // the bookcase's tablet shelf
	public void messageNamingABookReachesTheBookcaseOnce() throws Exception {
		String nextPage = ScreenSyncMessage.fromMessage(ScreenSyncMessage.screenSyncMessageNextPage);
		try (Peer peer = new Peer()) {
			peer.send(ScreenSyncMessage.screenSyncMessageRequestEnterRoom, "101");
			peer.await(ScreenSyncMessage.screenSyncMessageSetSyncState, new String(DataTypeOperation.intToByteArray(1), UTF_8));
			peer.send(ScreenSyncMessage.screenSyncMessageOpenBook, Config.getCurrentBookName());
			joinTheFirstRoom();
			BookcaseTest.start(new Intent()); // back in the bookcase
			peer.send(ScreenSyncMessage.screenSyncMessageNextPage, "1");
			until(() -> shown(nextPage) > 0, "the page turn");
			runApp(300);
			assertEquals(1, shown(nextPage));
		}
	}

	/** Stopping the sync service ends its hole punching, and it takes no more of the app's messages. */
	@Test
	public void stoppedServiceEndsItsHolePunchingAndKeepsNoReceiver() throws Exception {
		Application app = syncStarted();
		Thread punching = holePunchingStarted(app);
		app.stopService(new Intent(app, ServiceManager.class));
		until(() -> service == null, "the service stopped");
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Config.PackageName + "SERVICE_RECEIVER")));
		punching.join(3000);
		assertFalse(punching.isAlive());
	}

	/** Stopping the sync service while its UDP listener waits hands the app no frame a second time. */
	@Test
	public void stoppedListenerShowsNoFrameAgain() throws Exception {
		Application app = syncStarted();
		app.sendBroadcast(new Intent(Config.PackageName + "SERVICE_RECEIVER").putExtra("StartUDPThread", ""));
		GlobalSetting.currentStreamUID = GlobalSetting.UID; // watching this client's camera
		until(() -> {
			app.sendBroadcast(new Intent(Config.PackageName + "SERVICE_RECEIVER").putExtra("VideoStream", new byte[100])); // once the listener is up
			return frames() > 0;
		}, "the frame to come back");
		runApp(300);
		long shownBefore = frames();
		app.stopService(new Intent(app, ServiceManager.class));
		until(() -> service == null, "the service stopped");
		runApp(300);
		GlobalSetting.currentStreamUID = null;
		assertEquals(shownBefore, frames());
	}

	/**
	 * Executive Yuan V2 (isExecutiveYuanV2, as that build's config.xml sets it): the bookcase's login goes to the meeting
	 * login, which keeps the room it names in IDTable.dat under an encoded id; the sync button enters that room.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land-mdpi") // the bookcase's tablet shelf
	public void meetingIdIsMappedToItsRoom() throws Exception {
		Config.isExecutiveYuanV2 = true;
		GlobalSetting.isLogIn = false;
		FliperBookCase bookcase = BookcaseTest.start(new Intent());
		BookcaseJobsTest.logIn(bookcase, "alice", "wrong");
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "帳號或密碼錯誤".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), "the refusal");
		assertNull(GlobalSetting.initialMeetingRoomID);

		BookcaseJobsTest.logIn(bookcase, "alice", "alice123");
		until(() -> GlobalSetting.isLogIn, "the meeting login");
		assertEquals("1", GlobalSetting.initialMeetingRoomID); // room 101, the first that alice may attend
		File table = new File(new File(Config.SDCardRoot, Config.ModifyRootDirectoryPath), "IDTable.dat");
		assertTrue(Files.readString(table.toPath()).contains("RoomID=\"101\"  EncodedID=\"1\""));
		Main.controller.buttonController.synButton.performClick();
		until(() -> "101".equals(GlobalSetting.meetingRoomID), "room 101 entered");
	}

	/** A table cut short (a write broken off) keeps the rooms it still holds: room 101 keeps its id 2. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void cutTableKeepsItsRooms() throws Exception {
		Config.isExecutiveYuanV2 = true;
		GlobalSetting.isLogIn = false;
		FliperBookCase bookcase = BookcaseTest.start(new Intent());
		File table = new File(new File(Config.SDCardRoot, Config.ModifyRootDirectoryPath), "IDTable.dat");
		Files.writeString(table.toPath(), "<Root><ID RoomID=\"102\"  EncodedID=\"1\" /><ID RoomID=\"101\"  EncodedID=\"2\" /><ID Ro");
		BookcaseJobsTest.logIn(bookcase, "alice", "alice123");
		until(() -> GlobalSetting.isLogIn, "the meeting login");
		assertEquals("2", GlobalSetting.initialMeetingRoomID);
	}

	/**
	 * From the reader's sync button the app joins, in the lobby, the first room (where another client is sender) as
	 * receiver and goes back to the reader; returns the lobby's rooms.
	 */
	public List<View> joinTheFirstRoom() throws Exception {
		Main.controller.buttonController.synButton.performClick();
		Activity lobby = start(LobbyActivity.class).get();
		List<View> rooms = new ArrayList<>();
		until(() -> !find(lobby.getWindow().getDecorView(), rooms).isEmpty(), "the lobby's rooms");
		rooms.get(0).performClick();
		until(() -> GlobalSetting.screenSynState == ScreenSynState.screenSynStateReceiver, "the app entering as receiver");
		lobby.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		new Instrumentation().callActivityOnResume(main); // back in the reader
		return rooms;
	}

	/** Runs the main looper, and the sync service as the system would when it is started or stopped. */
	static void runApp(long millis) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedService(), stopped = shadowOf(app).getNextStoppedService();
			if (started != null && service == null)
				service = Robolectric.buildService(ServiceManager.class, started).create().startCommand(0, 1);
			if (stopped != null && service != null) {
				service.destroy();
				service = null;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	public static void until(BooleanSupplier done, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			runApp(50);
		}
	}

	static Intent started(Class<? extends Activity> activity) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(activity.getName()),
				activity.getSimpleName());
		return next[0];
	}

	public static <T extends Activity> ActivityController<T> start(Class<T> activity) throws InterruptedException {
		ActivityController<T> started = Robolectric.buildActivity(activity, started(activity)).setup();
		ShadowRegistrarContext.activities.add(started.get());
		return started;
	}

	/** Taps the reader's sync button and waits for the relay's UID; the app is where the service's messages go. */
	static Application syncStarted() throws InterruptedException {
		Main.controller.buttonController.synButton.performClick();
		until(() -> GlobalSetting.UID != null, "the relay's UID");
		return RuntimeEnvironment.getApplication();
	}

	/** Asks the running sync service to start hole punching and returns its punching thread. */
	static Thread holePunchingStarted(Application app) throws InterruptedException {
		app.sendBroadcast(new Intent(Config.PackageName + "SERVICE_RECEIVER").putExtra("StartHolePunching", ""));
		until(() -> service.get().punchingThread != null, "the punching thread");
		return service.get().punchingThread;
	}

	/** How many messages of that type the service has handed to the app's receivers. */
	static long shown(String message) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(sent -> sent.getAction().equals(Config.PackageName + "MAIN_RECEIVER") && message.equals(sent.getStringExtra("Message"))).count();
	}

	/** How many camera frames the service has handed to the app's receivers. */
	static long frames() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(sent -> sent.getAction().equals(Config.PackageName + "MAIN_RECEIVER") && sent.hasExtra("VideoStream")).count();
	}

	/** The lobby's enter buttons, tagged "RoomID;RoomName;BeginTime". */
	static List<View> find(View view, List<View> found) {
		if (view.getTag() != null && view.getTag().toString().split(";").length == 3)
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), found);
		return found;
	}

	/** Another client of the relay, speaking the app's own frames (MessagePackage), as a second reader would. */
	public static final class Peer implements AutoCloseable {
		private final Socket socket = new Socket("127.0.0.1", StandInServers.RELAY_PORT);
		private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();

		public Peer() throws Exception {
			Thread reader = new Thread(() -> {
				try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
					while (true) {
						byte[] frame = new byte[in.readInt()];
						ByteBuffer.wrap(frame).putInt(frame.length);
						in.readFully(frame, 4, frame.length - 4);
						frames.add(frame);
					}
				} catch (Exception closed) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			send(ScreenSyncMessage.screenSyncMessageRequestVerification, ByteBuffer.allocate(8).putDouble(Config.screenSyncVersion).array());
			send(ScreenSyncMessage.screenSyncMessageUpdateInfo, "<UserInfo><Account>bob</Account><Device>AndroidPad</Device></UserInfo>");
		}

		public void send(ScreenSyncMessage message, String text) throws Exception {
			MessagePackage pack = new MessagePackage();
			pack.addMessageDataTypeScreenSyncMessage(message, text);
			socket.getOutputStream().write(pack.ToBytes());
		}

		public void send(ScreenSyncMessage message, byte[] data) throws Exception {
			MessagePackage pack = new MessagePackage();
			pack.addMessageDataTypeScreenSyncMessage(message, data);
			socket.getOutputStream().write(pack.ToBytes());
		}

		void sendBrowser(ScreenSyncMessage message, String text) throws Exception {
			MessagePackage pack = new MessagePackage();
			pack.addMessageDataTypeBrowserSyncMessage(message, text);
			socket.getOutputStream().write(pack.ToBytes());
		}

		/** Runs the app until this client gets that screen or browser message with that text (null: any). */
		public void await(ScreenSyncMessage message, String text) throws InterruptedException {
			int type = Integer.parseInt(ScreenSyncMessage.fromMessage(message));
			boolean[] got = new boolean[1];
			until(() -> {
				for (byte[] frame; !got[0] && (frame = frames.poll()) != null;)
					for (InnerMessagePackage inner : new MessagePackage(frame).list) {
						InnerMessagePackage.SyncMessage sync = inner.syncMessagePackage != null ? inner.syncMessagePackage : inner.BrowserSyncMessage;
						got[0] |= sync != null && sync.contentType == type && (text == null || text.equals(sync.optionMsg));
					}
				return got[0];
			}, "the other client to get " + message + " " + text);
		}

		@Override
		public void close() throws Exception {
			socket.close();
		}
	}
}
