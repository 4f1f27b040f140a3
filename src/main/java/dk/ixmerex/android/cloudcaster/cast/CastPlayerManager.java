/*
 * Owns the companion library's VideoCastManager together with a playlist of CastMediaEntry items
 * and a current index. Navigation methods move the index and return the entry's cached
 * MediaServerSession stamped with that index, and loadRemoteMedia sends an entry to the receiver.
 * CastManagerListener relays library events to the registered listeners and writes playerState and
 * idleReason back into this class.
 */
package dk.ixmerex.android.cloudcaster.cast;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.Utils;

import dk.ixmerex.android.cloudcaster.PlayerActivity;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.helpers.MediaFileChecker;
import dk.ixmerex.android.cloudcaster.server.MediaServerSession;
import dk.ixmerex.android.providers.FileProvider;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.util.XorCipher;

import java.util.ArrayList;
import java.util.List;

public class CastPlayerManager {

  /**
   * Read by CastManagerListener during dispatch; add and remove synchronize on this list.
   */
  List<CastPlayerCallback> listeners = new ArrayList<CastPlayerCallback>();

  VideoCastManager castManager = null;
  List<CastMediaEntry> entries = new ArrayList<CastMediaEntry>();

  /**
   * -1 until the first status update arrives from CastManagerListener.
   */
  int playerState = -1;
  int idleReason = -1;
  int currentIndex = 0;

  /**
   * Field initializers run before the constructor body, so this listener already exists when it is
   * registered with castManager.
   */
  VideoCastConsumerImpl callback = new CastManagerListener(this);

  public CastPlayerManager(Context context) {
    // The application id passed to initialize is produced by XorCipher.decrypt; PlayerActivity is
    // the library's target activity.
    castManager = VideoCastManager.initialize(context, XorCipher.decrypt("DAZdDVNyC1Y=", "43o5j43o590dg7d90gydioh43507359043yh5"), PlayerActivity.class, null);
    castManager.enableFeatures(7);
    String policy = Utils.getStringFromPreference(context, "termination_policy");
    // Stop-on-disconnect is enabled only when the stored termination_policy preference is exactly
    // "1"; a missing value leaves it off.
    boolean disconnectOnFinish = (policy != null && "1".equals(policy));
    castManager.setStopOnDisconnect(disconnectOnFinish);
    castManager.addVideoCastConsumer(callback);
  }

  public VideoCastManager getCastManager() {
    return castManager;
  }

  /**
   * Rebinds the existing cast manager to a new context and re-reads the termination policy, which
   * may have changed since construction.
   */
  public void reconnect(Context context) {
    castManager.setContext(context);
    String policy = Utils.getStringFromPreference(context, "termination_policy");
    boolean disconnectOnFinish = (policy != null && "1".equals(policy));
    castManager.setStopOnDisconnect(disconnectOnFinish);
  }

  public MenuItem addMediaRouterButton(Menu menu, int id) {
    MenuItem item = castManager.addMediaRouterButton(menu, id);
    return item;
  }

  public boolean isConnected() {
    return castManager.isConnected();
  }

  public int getPlayerState() {
    return playerState;
  }

  public int getIdleReason() {
    return idleReason;
  }

  /**
   * Returns the new entry's index, for example 0 for the first add. The fileProvider argument is
   * not stored; the entry resolves its provider from the account when getServer is called.
   */
  public int add(Account account, FileProvider fileProvider, ProviderFile file) {
    entries.add(new CastMediaEntry(account, file));
    return entries.size() - 1;
  }

  public boolean setCurrentIndex(int currentIndex) {
    if (currentIndex < 0 || currentIndex >= entries.size()) {
      return false;
    }
    this.currentIndex = currentIndex;
    return true;
  }

  /**
   * Returns null and leaves the index unchanged at the start of the list. For example, at
   * currentIndex 0 the candidate index is -1, so nothing moves.
   */
  public MediaServerSession movePrevious() throws Exception {
    final int index = currentIndex - 1;
    if (index < 0 || index >= entries.size()) {
      return null;
    }

    currentIndex = index;
    MediaServerSession server = entries.get(currentIndex).getServer();
    server.index = index;
    return server;
  }

  /**
   * With three entries and currentIndex 2, the candidate index 3 is out of range, so this returns
   * null and the index stays at 2.
   */
  public MediaServerSession moveNext() throws Exception {
    final int index = currentIndex + 1;
    if (index < 0 || index >= entries.size()) {
      return null;
    }

    // return metadata and set new index
    currentIndex = index;
    MediaServerSession server = entries.get(currentIndex).getServer();
    server.index = index;
    return server;
  }

  /**
   * Peeks at the neighbouring entry without moving currentIndex or building a session.
   */
  public CastMediaEntry getPreviousEntry() {
    final int index = currentIndex - 1;
    if (index < 0 || index >= entries.size()) {
      return null;
    }
    return entries.get(index);
  }

  public CastMediaEntry getNextEntry() {
    final int index = currentIndex + 1;
    if (index < 0 || index >= entries.size()) {
      return null;
    }
    return entries.get(index);
  }

  /**
   * currentIndex is updated before getServer, so if building the session throws, the index has
   * already moved to the requested entry.
   */
  public boolean loadRemoteMedia(int index, boolean playImmediately, int playPosition) throws Exception {
    if (index < 0 || index >= entries.size()) {
      return false;
    }
    currentIndex = index;
    CastMediaEntry entry = entries.get(index);
    MediaServerSession server = entry.getServer();

    castManager.loadMedia(MediaFileChecker.toMediaInfo(server), playImmediately, playPosition);
    return true;
  }

  public boolean stop() throws NoConnectionException,
      TransientNetworkDisconnectionException {
    castManager.stop();
    return true;
  }

  public void pause() throws NoConnectionException,
      TransientNetworkDisconnectionException {
    castManager.pause();
  }

  public MediaServerSession getItem(int index) throws Exception {
    if (index < 0 || index >= entries.size()) {
      return null;
    }
    CastMediaEntry entry = entries.get(index);
    MediaServerSession server = entry.getServer();
    server.index = index;
    return server;
  }

  public int getCurrentIndex() {
    return currentIndex;
  }

  /**
   * The library's long position is narrowed to int. This returns 0 when there is no connection or
   * the connection is temporarily lost.
   */
  public int getStreamPosition() {
    try {
      long pos = castManager.getCurrentMediaPosition();
      return (int) pos;
    } catch (TransientNetworkDisconnectionException e) {
      e.printStackTrace();
    } catch (NoConnectionException e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Empties the playlist and resets the index only; listeners and the last player state are kept.
   */
  public void clear() {
    entries.clear();
    currentIndex = 0;
  }

  public void addCastListener(CastPlayerCallback listener) {
    synchronized (listeners) {
      // A listener already in the list is not added again, so it is never notified twice per
      // event.
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  public void removeCastListener(CastPlayerCallback listener) {
    synchronized (listeners) {
      if (listeners.contains(listener)) {
        listeners.remove(listener);
      }
    }
  }
}
