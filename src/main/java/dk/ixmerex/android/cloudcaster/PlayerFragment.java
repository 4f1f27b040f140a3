/*
 * Shows one media item and plays it either locally in a VideoView or on a cast device through
 * PlayerActivity's castController, switching between the two when the cast callback reports a
 * connect or disconnect. Playback state, play location and media type are static fields on
 * PlayerActivity shared with the listener classes, so each method writes them before calling
 * updateControls, which redraws the views from them. setupPlayer picks the item and start position
 * from saved state, intent extras or the controller's current index, then setMedia sets the type
 * and source and startPlayback begins playing. A Timer running ProgressTimerTask is restarted on
 * each play or resume and stopped on pause. The cast listener is registered in onResume and
 * removed in onPause.
 */
package dk.ixmerex.android.cloudcaster;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.Utils;

import dk.ixmerex.android.cloudcaster.cast.CastMediaEntry;
import dk.ixmerex.android.cloudcaster.cast.CastPlayerCallback;
import dk.ixmerex.android.cloudcaster.helpers.AdHelper;
import dk.ixmerex.android.cloudcaster.helpers.MediaFileChecker;
import dk.ixmerex.android.cloudcaster.helpers.Notifier;
import dk.ixmerex.android.cloudcaster.server.MediaServerService;
import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.DisplayUtils;

import java.util.Timer;

public class PlayerFragment extends Fragment {

	/**
	 * Created in setupListeners and registered with the cast controller only between onResume and
	 * onPause.
	 */
	private CastPlayerCallback castListener;
	VideoView videoView;
	private TextView titleText;
	private TextView descriptionText;
	private TextView authorText;
	private TextView playTargetText;
	private TextView playlistText;
	TextView startTimeText;
	TextView endTimeText;
	private Button downloadButton;
	private Button previousButton;
	private Button nextButton;
	private RelativeLayout controllersLayout;
	SeekBar seekBar;
	private ImageView contentImage;
	private ImageView playPauseButton;
	private ProgressBar progressBar;
	private Timer trickPlayTimer;
	private float volumeIncrement;
	/**
	 * Captured in onPause and saved as shouldStart, so a recreated fragment autostarts only if
	 * media was running.
	 */
	private boolean wasPlaying;
	/**
	 * Set by onActivityCreated so the following onResume skips a second setupPlayer. onResume
	 * clears it, so later resumes rebuild the player from the controller.
	 */
	private boolean activityCreated;
	/**
	 * Current item; setMedia derives PlayerActivity.mediaType and the VideoView source from it.
	 */
	MediaInfo castMedia;
	/**
	 * Position of castMedia in the controller's playlist, passed to loadRemoteMedia and
	 * setCurrentIndex.
	 */
	int playlistIndex;
	/**
	 * Whether startPlayback begins playing, or only loads and positions the media.
	 */
	boolean shouldStart;
	int duration;
	/**
	 * Position in milliseconds where playback resumes, as used by seekTo and the seek bar.
	 */
	int startPosition;
	final Handler uiHandler = new Handler();

	/**
	 * Arguments are stored with setArguments, but setupPlayer reads the hosting activity's intent
	 * extras instead.
	 */
	public static PlayerFragment newInstance(Bundle arguments) {
		PlayerFragment f = new PlayerFragment();
		f.setArguments(arguments);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInstance.updateLocale();
		volumeIncrement = Utils.getFloatFromPreference(getActivity(),
				"volume-increment");
		// Float.MIN_VALUE is treated as no stored preference, so the step falls back to 0.05.
		if (volumeIncrement == Float.MIN_VALUE) {
			volumeIncrement = 0.05f;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Marked before setupPlayer so the onResume that follows does not set up the player a
			// second time.
			activityCreated = true;
			setupListeners();
			setupPlayer(getActivity().getIntent().getExtras(), savedInstanceState);
		} catch (final Exception e) {
			AppLog.error("PlayerFragment", "Exception when creating activity", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without a container, the fragment has no view to attach and returns null.
		if (container == null) {
			return null;
		}

		// Inflate the fragment layout
		View rootView = inflater.inflate(R.layout.fragment_player, container,
				false);

		// Add an ad to the bottom section
		AdHelper.addAdAtIndex(getActivity(),
				(LinearLayout) rootView.findViewById(R.id.bottomSection), 0);

		videoView = (VideoView) rootView.findViewById(R.id.videoViewContent);
		contentImage = (ImageView) rootView.findViewById(R.id.imageViewContent);
		controllersLayout = (RelativeLayout) rootView
				.findViewById(R.id.controllers);
		downloadButton = (Button) rootView.findViewById(R.id.btn_download_file);
		previousButton = (Button) rootView.findViewById(R.id.btn_previous);
		nextButton = (Button) rootView.findViewById(R.id.btn_next);

		titleText = (TextView) rootView.findViewById(R.id.textViewTitle);
		descriptionText = (TextView) rootView
				.findViewById(R.id.textViewDescription);
		descriptionText.setMovementMethod(new ScrollingMovementMethod());
		authorText = (TextView) rootView.findViewById(R.id.textViewAuthor);
		playTargetText = (TextView) rootView
				.findViewById(R.id.textViewPlayTarget);
		playlistText = (TextView) rootView.findViewById(R.id.textViewPlaylist);
		startTimeText = (TextView) rootView.findViewById(R.id.startText);
		endTimeText = (TextView) rootView.findViewById(R.id.endText);
		seekBar = (SeekBar) rootView.findViewById(R.id.seekBar1);
		playPauseButton = (ImageView) rootView
				.findViewById(R.id.imageViewPlayPause);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);

		return rootView;
	}

	@Override
	public void onResume() {
		try {
			PlayerActivity.castController.addCastListener(castListener);
			PlayerActivity.castController.getCastManager().incrementUiCounter();
			// After the first resume, the player is rebuilt from the controller's current item
			// with no extras or saved state.
			if (!activityCreated) {
				setupPlayer(null, null);
			}
			activityCreated = false;
		} catch (Exception e) {
			AppLog.error("PlayerFragment", "Exception when resuming activity", e);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		// The timer stops before the state is read. wasPlaying treats any state other than PAUSED
		// or IDLE, BUFFERING included, as playing.
		stopTrickPlayTimer();

		// Stop any playing media
		wasPlaying = PlayerActivity.playbackState != PlaybackState.PAUSED && PlayerActivity.playbackState != PlaybackState.IDLE;
		// Only local playback is paused here, recording the VideoView position; remote playback
		// keeps running on the cast device.
		if (PlayerActivity.playLocation == StorageLocation.LOCAL) {
			startPosition = videoView.getCurrentPosition();
			videoView.pause();
			PlayerActivity.playbackState = PlaybackState.PAUSED;
		}

		// Balances the addCastListener and incrementUiCounter calls made in onResume.
		PlayerActivity.castController.removeCastListener(castListener);
		PlayerActivity.castController.getCastManager().decrementUiCounter();

	}

	@Override
	public void onDestroy() {
		if (PlayerActivity.castController != null) {
			castListener = null;
		}
		super.onDestroy();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the player state and whether it should start
		outState.putBoolean("shouldStart", wasPlaying);
		// The seek bar progress is saved, not startPosition, so the restored position is whatever
		// the bar last showed.
		outState.putInt("startPosition", seekBar.getProgress());
	}

	/**
	 * Called when the cast application connects. It pauses the VideoView and loads castMedia on
	 * the receiver at the seek bar's position, starting it only if the state was neither IDLE nor
	 * PAUSED. Each kind of failure shows its own message, and the controls are redrawn either way.
	 */
	final void startRemotePlayback() {
		PlayerActivity.playLocation = StorageLocation.REMOTE;

		// Stop any playing locally
		videoView.pause();

		if (castMedia != null) {
			try {

				// Make sure we're serving files
				if (!MediaServerService.isRunning()) {
					// The media server is started only when the content URL contains the address
					// returned by DisplayUtils.getIpAddress.
					if (castMedia.getContentId().contains(
							DisplayUtils.getIpAddress(true))) {
						MediaServerService.start(CloudCaster.getAppContext());
					}
				}

				// Now load remote media
				boolean shouldStart = PlayerActivity.playbackState != PlaybackState.IDLE
						&& PlayerActivity.playbackState != PlaybackState.PAUSED;
				int position = seekBar.getProgress();
				PlayerActivity.castController.loadRemoteMedia(playlistIndex, shouldStart,
						position);

			} catch (TransientNetworkDisconnectionException castTempEx) {
				AppLog.error("PlayerFragment",
						"Failed to start remote playback due to temporary network issue",
						castTempEx);
				Notifier.showError(getActivity(),
						R.string.failed_no_connection_trans);
			} catch (NoConnectionException ex) {
				AppLog.error("PlayerFragment",
						"Failed to start remote playback due to network issues",
						ex);
				Notifier.showError(getActivity(),
						R.string.failed_no_connection);
			} catch (Exception e) {
				Notifier.showException(getActivity(), e);
			}
		}

		updateControls(false);

	}

	/**
	 * Called on cast disconnect. It switches to LOCAL in the PAUSED state and takes the seek bar
	 * position as startPosition. It then shows the item's image (the content itself for images,
	 * otherwise metadata image 0), seeks the VideoView to that position and restarts the timer
	 * without starting playback.
	 */
	final void startLocalPlayback() {
		PlayerActivity.playbackState = PlaybackState.PAUSED;
		PlayerActivity.playLocation = StorageLocation.LOCAL;
		stopTrickPlayTimer();
		startPosition = seekBar.getProgress();
		if (PlayerActivity.playbackState == PlaybackState.PLAYING
				|| PlayerActivity.playbackState == PlaybackState.BUFFERING) {
			showImage(null);
		} else {
			// If the type is an image and an uri was passed
			if (PlayerActivity.mediaType == MediaType.IMAGE) {
				showImage(castMedia.getContentId());
			} else {
				// Otherwise show the media's image
				showImage(Utils.getImageUrl(castMedia, 0));
			}
		}

		// Seek to the last known position
		videoView.seekTo(startPosition);

		startTrickPlayTimer();

		updateControls(false);
	}

	/**
	 * Resumes from position. Locally, it seeks and starts the VideoView. Remotely, it loads the
	 * media if the state is IDLE and otherwise asks the cast manager to play. Images are loaded
	 * without autostart and are never resumed with play(position).
	 */
	void startPlaybackAt(final int position) {

		startTrickPlayTimer();
		if (PlayerActivity.playLocation == StorageLocation.LOCAL) {
			PlayerActivity.castController.setCurrentIndex(playlistIndex);
			videoView.seekTo(position);
			videoView.start();
			PlayerActivity.playbackState = PlaybackState.PLAYING;
		} else {
			try {

				if (PlayerActivity.playbackState == PlaybackState.IDLE) {
					PlayerActivity.castController.loadRemoteMedia(playlistIndex,
							PlayerActivity.mediaType != MediaType.IMAGE, position);
				} else {
					// With stream type 2 and idle reason 2, play is called without a position;
					// otherwise non-image media plays from position.
					if (castMedia.getStreamType() == 2
							&& PlayerActivity.castController.getIdleReason() == 2) {
						PlayerActivity.castController.getCastManager().play();
					} else if (PlayerActivity.mediaType != MediaType.IMAGE) {
						PlayerActivity.castController.getCastManager().play(position);
					}
				}
				// CastCallbackListener.onStatusUpdated later replaces this with the state the
				// receiver reports.
				PlayerActivity.playbackState = PlaybackState.BUFFERING;

			} catch (TransientNetworkDisconnectionException castTempEx) {
				AppLog.error("PlayerFragment",
						"Failed to start playback due to temporary network issue",
						castTempEx);
				Notifier.showError(getActivity(),
						R.string.failed_no_connection_trans);
			} catch (NoConnectionException ex) {
				AppLog.error(
						"PlayerFragment",
						"Failed to start playback due to network issues",
						ex);
				Notifier.showError(getActivity(),
						R.string.failed_no_connection);
			} catch (Exception e) {
				Notifier.showException(getActivity(), e);
			}
		}
		updateControls(false);

	}

	/**
	 * Takes the seek bar position as startPosition first. Locally, the state becomes PAUSED at
	 * once, while remotely it is left for the next status update.
	 */
	final void pausePlayback() {
		stopTrickPlayTimer();
		try {
			startPosition = seekBar.getProgress();
			if (PlayerActivity.playLocation == StorageLocation.LOCAL) {
				PlayerActivity.playbackState = PlaybackState.PAUSED;
				videoView.pause();
			} else {
				PlayerActivity.castController.pause();
			}
		} catch (TransientNetworkDisconnectionException castTempEx) {
			AppLog.error("PlayerFragment",
					"Failed to pause playback due to temporary network issue",
					castTempEx);
			Notifier.showError(getActivity(),
					R.string.failed_no_connection_trans);
		} catch (NoConnectionException ex) {
			AppLog.error("PlayerFragment",
					"Failed to pause playback due to network issues", ex);
			Notifier.showError(getActivity(),
					R.string.failed_no_connection);
		} catch (Exception e) {
			Notifier.showException(getActivity(), e);
		}
		updateControls(false);
	}

	/**
	 * Moving in the playlist runs on a new thread, and the result returns to the UI through
	 * runOnUiThread; playNext works the same way.
	 */
	public void playPrevious() {
		new PreviousTrackThread(this).start();
	}

	public void playNext() {
		new NextTrackThread(this).start();
	}

	/**
	 * Finishes a seek. Locally, it seeks and restarts only if already PLAYING. Remotely, it calls
	 * play(position) when the controller's player state is 2 and seek(position) when it is 3, and
	 * does nothing for other states. Remote errors are only logged.
	 */
	void completeSeek(int position) {
		if (PlayerActivity.playLocation == StorageLocation.LOCAL) {
			videoView.seekTo(position);
			if (PlayerActivity.playbackState == PlaybackState.PLAYING)
				videoView.start();
		} else {
			try {
				if (PlayerActivity.castController.getPlayerState() == 2) {
					PlayerActivity.castController.getCastManager().play(
							position);
				} else if (PlayerActivity.castController.getPlayerState() == 3) {
					PlayerActivity.castController.getCastManager().seek(
							position);
				}
			} catch (Exception e) {
				AppLog.error("PlayerFragment", "Failed to complete onSeek", e);
			}
		}
	}

	/**
	 * Chooses what to show, in this order: saved instance state; intent extras holding a media
	 * bundle; extras holding a playlist index (shouldStart defaults to true); or, with neither,
	 * the controller's current item. That last case only seeks to startPosition and never calls
	 * startPlayback. Play location comes from whether the controller is connected.
	 */
	private void setupPlayer(Bundle extras, Bundle savedInstanceState) {

		try {
			boolean toPlay = false;
			PlayerActivity.playLocation = PlayerActivity.castController
					.isConnected() ? StorageLocation.REMOTE
							: StorageLocation.LOCAL;
			if (savedInstanceState != null) {
				// Restore from instance state
				playlistIndex = PlayerActivity.castController.getCurrentIndex();
				shouldStart = savedInstanceState
						.getBoolean("shouldStart", false);
				startPosition = savedInstanceState
						.getInt("startPosition", 0);
				// toPlay is passed as restart, so a remote session that was playing is not loaded
				// again; only its status is read.
				toPlay = shouldStart
						&& PlayerActivity.playLocation == StorageLocation.REMOTE;
				setMedia(MediaFileChecker.toMediaInfo(PlayerActivity.castController
						.getItem(playlistIndex)));
			} else {
				if (extras != null) {
					// Initialize from intent arguments
					if (extras.containsKey("media")) {
						playlistIndex = PlayerActivity.castController.getCurrentIndex();
						// Load the passed media
						setMedia(Utils
								.toMediaInfo(extras.getBundle("media")));
						// With restart set, this media is not loaded remotely, and locally it
						// starts only if shouldStart is already set.
						toPlay = true;
					} else {
						// Load media from playlist
						playlistIndex = extras.getInt("playListIndex");
						shouldStart = extras.getBoolean("shouldStart", true);
						startPosition = extras.getInt("startPosition", 0);
						setMedia(MediaFileChecker.toMediaInfo(PlayerActivity.castController
								.getItem(playlistIndex)));
					}

					startPlayback(PlayerActivity.playLocation == StorageLocation.REMOTE,
							toPlay);
					return;
				} else {
					// Resume the current playlist item
					playlistIndex = PlayerActivity.castController.getCurrentIndex();
					// Anything but PAUSED counts as running, including IDLE.
					shouldStart = PlayerActivity.playbackState != PlaybackState.PAUSED;
					setMedia(MediaFileChecker.toMediaInfo(PlayerActivity.castController
							.getItem(playlistIndex)));
					startTrickPlayTimer();
					// Seek to the last known position
					videoView.seekTo(startPosition);
					updateControls(true);
					return;
				}
			}
			startPlayback(PlayerActivity.playLocation == StorageLocation.REMOTE, toPlay);
		} catch (Exception e) {
			AppLog.error("PlayerFragment", "Failed to setup player", e);
			Notifier.showError(getActivity(), R.string.failed_perform_action);
		}
	}

	/**
	 * Applies the current state and starts playback locally, or loads the
	 * media on the cast device unless restart is set.
	 */
	public void startPlayback(boolean checkState, boolean restart) {
		try {
			// Callers pass whether playback is remote; the cast manager's status is then copied
			// into the shared state first.
			if (checkState) {
				setPlayerStateFromStatus(PlayerActivity.castController
						.getCastManager().getPlaybackStatus());
			}
			if (PlayerActivity.playLocation == StorageLocation.LOCAL) {
				// If this is a video to be played locally
				if (PlayerActivity.mediaType == MediaType.VIDEO || PlayerActivity.mediaType == MediaType.AUDIO) {
					// Zero skips the seek, so a fresh item starts from the VideoView's beginning.
					// Images are never started here.
					if (startPosition > 0) {
						videoView.seekTo(startPosition);
					}
					if (shouldStart) {
						PlayerActivity.castController.setCurrentIndex(playlistIndex);
						PlayerActivity.playbackState = PlaybackState.PLAYING;
						videoView.start();
					}
				}
			} else if (!restart) {
				try {

					// Make sure we're serving files
					if (!MediaServerService.isRunning()) {
						if (castMedia.getContentId().contains(
								DisplayUtils.getIpAddress(true))) {
							MediaServerService.start(CloudCaster.getAppContext());
						}
					}

					// Otherwise, if this is to be played remotely start
					// streaming
					PlayerActivity.playbackState = PlaybackState.BUFFERING;
					// Images are loaded without autostart regardless of shouldStart.
					PlayerActivity.castController.loadRemoteMedia(
						playlistIndex, (shouldStart && PlayerActivity.mediaType != MediaType.IMAGE),
						startPosition);

				} catch (Exception ex) {
					AppLog.error("PlayerFragment",
							"Failed to toggle playback due to other issues", ex);
					Notifier.showError(getActivity(),
							R.string.failed_perform_action);
				}
			}
			startTrickPlayTimer();
		} catch (Exception e) {
			AppLog.error("PlayerFragment",
					"Failed to start playback of media", e);
			Notifier.showError(getActivity(), R.string.failed_perform_action);

		}
		// This always redraws with metadata, so castMedia must be non-null by this point.
		updateControls(true);
	}

	/**
	 * Same mapping as CastCallbackListener.onStatusUpdated, except that every unlisted code, not
	 * only 1, becomes IDLE.
	 */
	private void setPlayerStateFromStatus(int mediaStatus) {
		switch (mediaStatus) {
		case 2:
			PlayerActivity.playbackState = PlaybackState.PLAYING;
			break;
		case 3:
			PlayerActivity.playbackState = PlaybackState.PAUSED;
			break;
		case 4:
			PlayerActivity.playbackState = PlaybackState.BUFFERING;
			break;
		default:
			PlayerActivity.playbackState = PlaybackState.IDLE;
			break;
		}

	}

	/**
	 * Must run after onCreateView has found the views. It creates the cast listener that onResume
	 * registers.
	 */
	private void setupListeners() {

		castListener = new CastCallbackListener(this);

		// Download click
		downloadButton.setOnClickListener(new DownloadClickListener(this));

		// Error handlers for video playback
		videoView.setOnErrorListener(new MediaErrorListener(this));
		videoView.setOnPreparedListener(new MediaPreparedListener(this));
		videoView
				.setOnCompletionListener(new MediaCompletionListener(this));

		// Slider handlers
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

		playPauseButton.setOnClickListener(new PlayPauseClickListener(this));

		previousButton.setOnClickListener(new PreviousClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
	}

	/**
	 * Null leaves mediaType and the VideoView untouched. Metadata types 4, 3 and 1 map to IMAGE,
	 * AUDIO and VIDEO; any other type keeps the previous mediaType, and the source is set from
	 * that.
	 */
	void setMedia(MediaInfo mediaInfo) {
		// Set the media information
		castMedia = mediaInfo;
		// Set Mediatype
		if (castMedia != null) {

			MediaMetadata metadata = castMedia
					.getMetadata();
			switch (metadata.getMediaType()) {
			case 4:
				PlayerActivity.mediaType = MediaType.IMAGE;
				// If the type is an image and an uri was passed
				showImage(castMedia.getContentId());
				break;
			case 3:
				PlayerActivity.mediaType = MediaType.AUDIO;
				break;
			case 1:
				PlayerActivity.mediaType = MediaType.VIDEO;
				break;
			default:
				break;
			}
			// Set the source
			if (PlayerActivity.mediaType == MediaType.VIDEO || PlayerActivity.mediaType == MediaType.AUDIO) {
				videoView.setVideoURI(Uri.parse(castMedia.getContentId()));
			}
		}
	}

	void setLoadingVisible(boolean loading) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Redraws from shared state: the cast target name, whether previous and next are enabled (from
	 * the controller's neighbouring entries), the containers for the media type, and the
	 * play/pause icon or progress bar from playbackState. With updateMetadata set, the title,
	 * author and description are filled from castMedia's metadata fields, chosen by its type.
	 */
	void updateControls(boolean updateMetadata) {

		if (PlayerActivity.castController.getCastManager().getDeviceName() != null) {
			playTargetText.setText(getString(R.string.casting_to_device,
					PlayerActivity.castController.getCastManager().getDeviceName()));
		} else {
			playTargetText.setText("");
		}

		CastMediaEntry prevTrack = PlayerActivity.castController.getPreviousEntry();
		CastMediaEntry nextTrack = PlayerActivity.castController.getNextEntry();

		if (prevTrack != null) {
			previousButton.setEnabled(true);
		} else {
			previousButton.setEnabled(false);
		}

		if (nextTrack != null) {
			nextButton.setEnabled(true);
			playlistText.setVisibility(View.VISIBLE);
			playlistText.setText(getString(R.string.next) + ": "
					+ nextTrack.file.getName());
		} else {
			nextButton.setEnabled(false);
			playlistText.setVisibility(View.GONE);
			playlistText.setText("");
		}

		// So update the ui baseed on the mediatype
		// Display the correct container based on type
		if (PlayerActivity.mediaType == MediaType.IMAGE) {
			controllersLayout.setVisibility(View.GONE);
			contentImage.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			playPauseButton.setVisibility(View.INVISIBLE);
			seekBar.setVisibility(View.GONE);
			startTimeText.setVisibility(View.GONE);
			endTimeText.setVisibility(View.GONE);
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			if (PlayerActivity.mediaType == MediaType.AUDIO) {
				contentImage.setVisibility(View.VISIBLE);
				// Metadata image 0 is loaded through imageLoader; with no images, a bundled
				// default is shown.
				if (castMedia.getMetadata().getImages().size() > 0) {
					// Display a thumb if possible
					PlayerActivity.imageLoader.id(contentImage)
							.image(castMedia.getMetadata().getImages()
									.get(0).getUrl().toString(), true, true, 720, 0);
				} else {
					contentImage.setImageResource(R.drawable.img_audio_default);
				}
			} else {
				// If it's remote play, display a default thumbnail
				if (PlayerActivity.playLocation == StorageLocation.REMOTE) {
					contentImage.setVisibility(View.VISIBLE);
					if (castMedia.getMetadata().getImages().size() > 0) {
						// For remote connections, display a thumb if possible
						PlayerActivity.imageLoader
								.id(contentImage).image(
								castMedia.getMetadata().getImages().get(0)
										.getUrl().toString(), true, true, 720, 0);
					} else {
						contentImage
								.setImageResource(R.drawable.img_video_default);
					}
				} else {
					contentImage.setVisibility(View.GONE);
				}
			}
			controllersLayout.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.VISIBLE);
			startTimeText.setVisibility(View.VISIBLE);
			endTimeText.setVisibility(View.VISIBLE);

			// Set the current playstate
			switch (PlayerActivity.playbackState) {
			case PLAYING:
				setLoadingVisible(false);
				playPauseButton.setVisibility(View.VISIBLE);
				playPauseButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_av_pause));
				break;
			case IDLE:
			case PAUSED:
				setLoadingVisible(false);
				playPauseButton.setVisibility(View.VISIBLE);
				playPauseButton.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_av_play));
				break;

			case BUFFERING:
				playPauseButton.setVisibility(View.INVISIBLE);
				setLoadingVisible(true);
				break;
			default:
				break;
			}
		}

		if (updateMetadata) {
			// Set the description
			MediaMetadata mm = castMedia
					.getMetadata();
			titleText
					.setText(mm
							.getString("com.google.android.gms.cast.metadata.TITLE"));
			// Types 3, 1 and 4 pick different fields for author and description; for any other
			// type, both keep their previous text.
			if (mm.getMediaType() == 3) {
				authorText.setText(mm
						.getString("com.google.android.gms.cast.metadata.ALBUM_ARTIST"));
				descriptionText.setText(mm
						.getString("com.google.android.gms.cast.metadata.COMPOSER"));
			} else if (mm.getMediaType() == 1) {
				authorText.setText(mm
						.getString("com.google.android.gms.cast.metadata.SUBTITLE"));
				descriptionText
						.setText(mm.getString("com.google.android.gms.cast.metadata.STUDIO"));
			} else if (mm.getMediaType() == 4) {
				authorText.setText(mm
						.getString("com.google.android.gms.cast.metadata.ARTIST"));
				descriptionText.setText(mm
						.getString("com.google.android.gms.cast.metadata.LOCATION_NAME"));
			}
			descriptionText.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			authorText.setVisibility(View.VISIBLE);

			// The selected state is what lets a marquee-ellipsized TextView scroll.
			titleText.setSelected(true);

		}
	}

	/**
	 * Both values are in milliseconds, as formatted by Utils.formatMillis.
	 */
	void updateSeekBar(int position, int duration) {
		seekBar.setProgress(position);
		seekBar.setMax(duration);
		startTimeText.setText(Utils.formatMillis(position));
		endTimeText.setText(Utils.formatMillis(duration));
	}

	/**
	 * Null switches back to the VideoView. A URL shows that image over an INVISIBLE VideoView,
	 * which keeps its layout space.
	 */
	private void showImage(String url) {
		if (url != null) {
			PlayerActivity.imageLoader.id(contentImage)
					.image(url, true, true, 720, 0);
			contentImage.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.INVISIBLE);
		} else {
			contentImage.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Cancelling an already cancelled Timer has no effect, so repeated calls are harmless.
	 */
	final void stopTrickPlayTimer() {
		Log.d("PlayerFragment", "Stopped TrickPlay Timer");
		if (trickPlayTimer != null) {
			trickPlayTimer.cancel();
		} 
	}

	/**
	 * A cancelled Timer cannot be rescheduled, so a new one is created each time.
	 * ProgressTimerTask runs on the Timer's own thread, first after 100 ms and then every 1000 ms.
	 */
	final void startTrickPlayTimer() {
		stopTrickPlayTimer();
		trickPlayTimer = new Timer();
		trickPlayTimer.scheduleAtFixedRate(new ProgressTimerTask(this), 100, 1000);
		Log.d("PlayerFragment", "Restarted TrickPlay Timer");
	}

}
