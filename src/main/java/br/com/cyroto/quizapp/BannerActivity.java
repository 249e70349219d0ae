package br.com.cyroto.quizapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Shown at the end of a round (QuestionActivity, QuestionActivity2015): an ad, then Continuar (or
 * back) opens ResultActivity for the same game with the idJogo, idOponente and statusBotao it
 * was given.
 */
public class BannerActivity extends ActionBarActivity {

	String idJogo;
	String idOponente;
	boolean statusBotao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setIcon(R.drawable.action_logo);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		ab.setTitle(Html.fromHtml("<font color=#ffffff>QuiZapp</font>"));
		ab.setDisplayHomeAsUpEnabled(false);

		Intent intent = getIntent();
		idJogo = intent.getStringExtra("idJogo");
		idOponente = intent.getStringExtra("idOponente");
		// Same default as ResultActivity.
		statusBotao = intent.getBooleanExtra("statusBotao", true);

		loadAd();

		Button btContinuar = (Button) findViewById(R.id.btContinuar);
		btContinuar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chamarResultado();
			}
		});
	}

	private void loadAd() {
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Back goes on to the result as well, so the round never ends on this screen.
	 */
	@Override
	public void onBackPressed() {
		chamarResultado();
	}

	private void chamarResultado() {
		Intent intent = new Intent();
		intent.setClass(BannerActivity.this, ResultActivity.class);
		intent.putExtra("idJogo", idJogo);
		intent.putExtra("idOponente", idOponente);
		intent.putExtra("statusBotao", statusBotao);
		startActivity(intent);
		finish();
	}
}
