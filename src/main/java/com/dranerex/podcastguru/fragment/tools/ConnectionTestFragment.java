/*
 * Runs a chain of network checks against an episode's streaming media URL and writes each outcome
 * into its own TextView. onCreateView binds the views, and onViewCreated reads the episode from
 * the arguments, fills in the header and calls runTests. runTests checks connectivity and starts a
 * DNS lookup and a host trace. A successful trace passes the traced URL to the ping and HEAD
 * tests, and a HEAD test that gets any response code then starts the speed test. Each started
 * request is kept in a field so onPause can cancel it.
 */
package com.dranerex.podcastguru.fragment.tools;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranerex.kitchensink.audio.Track;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;

import unnamed.AndroidUtils;
import unnamed.AppConfig;
import unnamed.SoftAssertions;
import unnamed.Callbacks;
import unnamed.NetworkTests;
import unnamed.PodcastHelper;
import androidx.core.content.ContextCompat;

/**
 * Run diagnostic tests.
 */
public class ConnectionTestFragment extends Fragment {

    public TextView pingTestResult, dnsTestResult, hostTraceTest, headTestResult;
    public TextView networkTestResult, speedTestResult, podcastName, episodeName, mediaUrl;

    /**
     * Handles of the pending network requests; each stays null until its test starts, and onPause
     * cancels whichever are set.
     */
    public Callbacks dnsCall, traceCall, pingCall, headCall, speedCall;

    /**
     * The episode goes in under the key "episode", which is the key onViewCreated reads back.
     */
    public static ConnectionTestFragment newInstance(Episode episode) {
        ConnectionTestFragment fragment = new ConnectionTestFragment();
        Bundle extras = new Bundle();
        extras.putParcelable("episode", episode);
        fragment.setArguments(extras);
        return fragment;
    }

    public final void runHeadTest(String mediaUrl) {
        if (getContext() == null) {
            return;
        }
        // Any response code counts as reaching the server, so the speed test runs after both pass
        // and fail; only on error is the speed test skipped, which is why its result is marked
        // failed here too.
        headCall = NetworkTests.headRequest(requireContext(), mediaUrl, responseCode -> {
            if (getContext() == null) {
                return;
            }
            // Only exactly 200 passes; a redirect or 404 is shown as failed with its code, e.g. "(
            // 404)".
            if (responseCode == 200) {
                headTestResult.setText(getString(R.string.passed) + " ( " + responseCode + ")");
            } else {
                headTestResult.setText(getString(R.string.failed) + " ( " + responseCode + ")");

            }
            runSpeedTest(mediaUrl);
        }, e -> {
            headTestResult.setText(R.string.failed);
            speedTestResult.setText(R.string.failed);
        });
    }

    public final void runPingTest(String hostName) {
        if (getContext() == null) {
            return;
        }
        pingCall = NetworkTests.pingHost(requireContext(), hostName, averagePing -> {
            if (getContext() == null) {
                return;
            }
            String rating = getString(R.string.poor);
            // Thresholds are checked from lowest up, so below 100 ms is excellent, 100 to 199
            // good, 200 to 299 fair and 300 or more keeps the default poor; 150 ms gives good.
            if (averagePing < 100) {
                rating = getString(R.string.excellent);
            } else if (averagePing < 200) {
                rating = getString(R.string.good);
            } else if (averagePing < 300) {
                rating = getString(R.string.fair);
            }
            pingTestResult.setText(rating + " (" + averagePing + " ms )");
        }, e -> {
            pingTestResult.setText(R.string.failed);
        });
    }

    public final void runTests(Episode episode) {
        // The streaming variant of the episode media is tested; the DNS lookup uses only the host
        // part of this URL.
        String mediaUrl = episode.getMediaFor(requireContext(), Track.TrackSource.STREAMING).getUrl();
        Uri uri = Uri.parse(mediaUrl);
        // Connectivity is checked at once, without waiting on any request.
        if (AndroidUtils.isNetworkConnected(requireContext())) {
            networkTestResult.setText(R.string.passed);
        } else {
            networkTestResult.setText(R.string.failed);
        }
        dnsCall = NetworkTests.dnsLookup(requireContext(), uri.getHost(), result -> {
            if (result) {
                dnsTestResult.setText(R.string.passed);
            } else {
                dnsTestResult.setText(R.string.failed);
            }
        }, e -> {
            dnsTestResult.setText(R.string.failed);
        });
        // The trace follows the media URL to its final address, which replaces the URL on screen.
        // Ping uses only its host while the HEAD and speed tests use the full address. If the
        // trace fails, those three tests can't run, so all are marked failed here.
        traceCall =  NetworkTests.hostTrace(requireContext(), mediaUrl, finalHost -> {
            hostTraceTest.setText(R.string.passed);
            this.mediaUrl.setText(finalHost);
            runPingTest(Uri.parse(finalHost).getHost());
            runHeadTest(finalHost);
        }, e -> {
            hostTraceTest.setText(R.string.failed);
            pingTestResult.setText(R.string.failed);
            headTestResult.setText(R.string.failed);
            speedTestResult.setText(R.string.failed);
        });
    }

    /**
     * Despite the parameter name, this receives the full traced URL from runHeadTest, not just a
     * host.
     */
    public final void runSpeedTest(String finalHost) {
        if (getContext() == null) {
            return;
        }
        speedCall = NetworkTests.speedTest(requireContext(), finalHost, speed -> {
            if (getContext() == null) {
               return;
            }
            String label = getString(R.string.poor);
            // The checks are separate ifs, so the highest threshold passed sets the label: 300
            // kB/s passes 128 and 256 and ends as good. The comparisons are strict, so exactly 512
            // is still good.
            if (speed > 128) {
                label = getString(R.string.fair);
            }
            if (speed > 256) {
                label = getString(R.string.good);
            }
            if (speed > 512) {
                label = getString(R.string.excellent);
            }
            speedTestResult.setText(label + " (" + speed + " kB/s )");
        }, e -> {
            speedTestResult.setText(R.string.failed);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_connection_test, container, false);
        networkTestResult = rootView.findViewById(R.id.network_test_result);
        dnsTestResult = rootView.findViewById(R.id.dns_test_result);
        pingTestResult = rootView.findViewById(R.id.ping_test_result);
        hostTraceTest = rootView.findViewById(R.id.host_trace_test);
        headTestResult = rootView.findViewById(R.id.head_test_result);
        speedTestResult = rootView.findViewById(R.id.speed_test_result);
        episodeName = rootView.findViewById(R.id.episode_name);
        podcastName = rootView.findViewById(R.id.podcast_name);
        mediaUrl = rootView.findViewById(R.id.media_url);

        Button helpButton = rootView.findViewById(R.id.connection_test_help);
        helpButton.setOnClickListener(v -> PodcastHelper.openUrl(requireContext(), AppConfig.getConnectionTestHelpLink()));

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling here keeps pending requests from reporting into views after the fragment is
        // paused. The handles are not reset to null.
        if (dnsCall != null) {
            dnsCall.cancel();
        }
        if (traceCall != null) {
            traceCall.cancel();
        }
        if (pingCall != null) {
            pingCall.cancel();
        }
        if (headCall != null) {
            headCall.cancel();
        }
        if (speedCall != null) {
            speedCall.cancel();
        }
    }

    /**
     * Without arguments or an episode, this reports through SoftAssertions.fail and runs nothing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle extras = getArguments();
        if (extras == null) {
            SoftAssertions.fail("ConnectionTestFragment requires an episode to test");
            return;
        }
        Episode episode = extras.getParcelable("episode");
        if (episode == null) {
            SoftAssertions.fail("ConnectionTestFragment requires an episode to test");
            return;
        }
        // The URL shown here is the same streaming URL that runTests looks up again; tapping it
        // opens it with PodcastHelper.openUrl.
        String url = episode.getMediaFor(view.getContext(), Track.TrackSource.STREAMING).getUrl();
        episodeName.setText(episode.getTitle2());
        podcastName.setText(episode.getCollectionName());
        mediaUrl.setText(url);
        mediaUrl.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue));
        mediaUrl.setOnClickListener(v1 -> PodcastHelper.openUrl(requireContext(), url));
        runTests(episode);
    }
}
