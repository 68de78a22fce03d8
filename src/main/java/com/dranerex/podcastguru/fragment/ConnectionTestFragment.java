/*
 * Runs a chain of network checks against one episode's media URL and shows each outcome in its own
 * text view. onViewCreated reads the episode from the arguments and fills in the titles and URL.
 * It then runs a synchronous network check and starts a DNS test on the host and a host trace on
 * the full URL side by side. A successful trace starts a ping and a HEAD request, any HEAD
 * response starts the speed test, and a failed step marks the steps that depend on it as failed.
 * Each started task is kept in a field so onPause can cancel it.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;

import async.AsyncOperation;

import common.LogHelper;
import common.NetworkHelper;

import diagnostics.ConnectionTester;

import utils.LinkUtils;

public class ConnectionTestFragment extends Fragment {

    private TextView networkTestResult;
    private TextView dnsTestResult;
    private TextView pingTestResult;
    private TextView hostTraceResult;
    private TextView headTestResult;
    private TextView speedTestResult;
    private TextView episodeName;
    private TextView podcastName;
    private TextView mediaUrl;
    /**
     * Handles of the running tests. Each stays null until its test is started, which is why
     * onPause checks for null before cancelling.
     */
    private AsyncOperation dnsTask;
    private AsyncOperation traceTask;
    private AsyncOperation pingTask;
    private AsyncOperation headTask;
    private AsyncOperation speedTask;


    private void startHeadTest(String urlString) {
        // Callbacks can arrive after the fragment is detached; with no context there is nothing to
        // run or show, so the chain stops here.
        if (getContext() == null) {
            return;
        }

        this.headTask = ConnectionTester.testHead(requireContext(), urlString,
                responseCode -> showHeadResult(urlString, responseCode), v -> showHeadFailed(v));
    }

    private void showHeadResult(String urlString, Integer responseCode) {
        if (getContext() == null) {
            return;
        }

        // Only exactly 200 counts as passed, so a 301 or a 404 shows as failed with its code.
        // Either way the speed test still starts next; only a HEAD failure skips it.
        if (responseCode.intValue() == 200) {
            this.headTestResult.setText(getString(R.string.passed) + " ( " + responseCode + ")");
        } else {
            this.headTestResult.setText(getString(R.string.failed) + " ( " + responseCode + ")");
        }
        startSpeedTest(urlString);
    }

    /**
     * The speed test is only ever started from showHeadResult. A failed HEAD request therefore
     * means it will never run, so it is marked failed here too.
     */
    private void showHeadFailed(Void v) {
        this.headTestResult.setText(R.string.failed);
        this.speedTestResult.setText(R.string.failed);
    }

    private void openHelp(View view) {
        Uri uri = Uri.parse(LinkUtils.getHelpUrl());
        Intent helpIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting the viewer is wrapped because no installed app may handle ACTION_VIEW; the
        // error is only logged and the screen stays as it is.
        try {
            requireActivity().startActivity(helpIntent);
        } catch (Exception e) {
            LogHelper.logError("PodcastGuru", "Couldn't find an ACTION_VIEW activity, what kind of cheap device is this?", e);
        }
    }

    private void openEpisodeUrl(Episode episode, View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(episode.getMediaUrl()));
        startActivity(i);
    }

    private void showPingResult(Float aFloat) {
        if (getContext() == null) {
            return;
        }

        float pingTime = aFloat.floatValue();

        // The rating starts as poor and is replaced by the first band that fits: under 100 ms
        // excellent, under 200 good, under 300 fair. For example, 250 ms misses the first two
        // checks and shows as fair, while 300 or more stays poor.
        String result = getString(R.string.poor);

        if (pingTime < 100) {
            result = getString(R.string.excellent);
        } else if (pingTime < 200) {
            result = getString(R.string.good);
        } else if (pingTime < 300) {
            result = getString(R.string.fair);
        }

        this.pingTestResult.setText(result + " (" + aFloat + " ms )");
    }

    private void showPingFailed(Void v) {
        this.pingTestResult.setText(R.string.failed);
    }

    private void showDnsResult(Boolean aBoolean) {
        if (aBoolean) {
            this.dnsTestResult.setText(R.string.passed);
        } else {
            this.dnsTestResult.setText(R.string.failed);
        }
    }

    private void showDnsFailed(Void v) {
        this.dnsTestResult.setText(R.string.failed);
    }

    /**
     * Receives the URL string the trace reports, which replaces the episode's media URL on screen.
     * Ping uses only its host, while the HEAD test, and after it the speed test, use the full URL;
     * ping and HEAD run at the same time.
     */
    private void showHostSuccess(String urlString) {
        this.hostTraceResult.setText(R.string.passed);
        this.mediaUrl.setText(urlString);
        String host = Uri.parse(urlString).getHost();
        startPingTest(host);
        startHeadTest(urlString);
    }

    /**
     * Ping, HEAD and speed all depend on a successful trace, so a failed trace marks them failed
     * along with the trace itself. The network and DNS results are left as they were.
     */
    private void showAllFailed(Void v) {
        this.hostTraceResult.setText(R.string.failed);
        this.pingTestResult.setText(R.string.failed);
        this.headTestResult.setText(R.string.failed);
        this.speedTestResult.setText(R.string.failed);
    }

    private void showSpeedResult(Integer aInteger) {
        if (getContext() == null) {
            return;
        }

        // The checks run in rising order and each later match overwrites the earlier one, so the
        // highest band passed wins. For example, 300 kB/s becomes fair at the first check, good at
        // the second, and stays good; 128 or less stays poor.
        String result = getString(R.string.poor);
        if (aInteger.intValue() > 128) {
            result = getString(R.string.fair);
        }
        if (aInteger.intValue() > 256) {
            result = getString(R.string.good);
        }
        if (aInteger.intValue() > 512) {
            result = getString(R.string.excellent);
        }
        this.speedTestResult.setText(result + " (" + aInteger + " kB/s )");
    }

    private void showSpeedFailed(Void v) {
        this.speedTestResult.setText(R.string.failed);
    }

    private void startPingTest(String host) {
        if (getContext() == null) {
            return;
        }

        this.pingTask = ConnectionTester.testPing(requireContext(), host,
                pingTime -> showPingResult(pingTime), v -> showPingFailed(v));
    }

    private void startTests(Episode episode) {
        Uri uri = Uri.parse(episode.getMediaUrl());
        // Network availability is only reported, not used as a gate: the DNS test and the trace
        // start even when it shows failed.
        if (NetworkHelper.isNetworkAvailable(requireContext())) {
            this.networkTestResult.setText(R.string.passed);
        } else {
            this.networkTestResult.setText(R.string.failed);
        }

        this.dnsTask = ConnectionTester.testDns(requireContext(), uri.getHost(),
                resolved -> showDnsResult(resolved), v -> showDnsFailed(v));
        this.traceTask = ConnectionTester.traceHost(requireContext(), episode.getMediaUrl(),
                urlString -> showHostSuccess(urlString), v -> showAllFailed(v));
    }

    private void startSpeedTest(String urlString) {
        if (getContext() == null) {
            return;
        }

        this.speedTask = ConnectionTester.testSpeed(requireContext(), urlString,
                speed -> showSpeedResult(speed), v -> showSpeedFailed(v));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_connection_test, container, false);
        this.networkTestResult = (TextView) rootView.findViewById(R.id.network_test_result);
        this.dnsTestResult = (TextView) rootView.findViewById(R.id.dns_test_result);
        this.pingTestResult = (TextView) rootView.findViewById(R.id.ping_test_result);
        this.hostTraceResult = (TextView) rootView.findViewById(R.id.host_trace_test);
        this.headTestResult = (TextView) rootView.findViewById(R.id.head_test_result);
        this.speedTestResult = (TextView) rootView.findViewById(R.id.speed_test_result);

        this.episodeName = (TextView) rootView.findViewById(R.id.episode_name);
        this.podcastName = (TextView) rootView.findViewById(R.id.podcast_name);
        this.mediaUrl = (TextView) rootView.findViewById(R.id.media_url);

        Button helpButton = (Button) rootView.findViewById(R.id.connection_test_help);
        helpButton.setOnClickListener(v -> openHelp(v));
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pending test is cancelled when the fragment pauses. Nothing restarts them on
        // resume, since the chain is only started from onViewCreated.
        if (this.dnsTask != null) {
            this.dnsTask.cancel();
        }
        if (this.traceTask != null) {
            this.traceTask.cancel();
        }
        if (this.pingTask != null) {
            this.pingTask.cancel();
        }
        if (this.headTask != null) {
            this.headTask.cancel();
        }
        if (this.speedTask != null) {
            this.speedTask.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The hosting activity sets the arguments under the "episode" key; without them the
        // fragment has nothing to test and fails at once.
        if (args == null) {
            throw new RuntimeException("ConnectionTestFragment requires an epsiode to test");
        }

        Episode episode = (Episode) args.getParcelable("episode");
        if (episode == null) {
            throw new RuntimeException("ConnectionTestFragment requires an episode to test");
        }

        this.episodeName.setText(episode.getTitle());
        this.podcastName.setText(episode.getPodcastTitle());
        this.mediaUrl.setText(episode.getMediaUrl());

        this.mediaUrl.setOnClickListener(v -> openEpisodeUrl(episode, v));

        startTests(episode);
    }

}
