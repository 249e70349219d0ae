package br.com.cyroto.quizapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;

/**
 * Rankings, one page each: national, among Facebook friends, and by questions sent. The page
 * titles show on the layout's PagerTitleStrip.
 */
public class RankingActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setIcon(R.drawable.action_logo);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		ab.setTitle(Html.fromHtml("<font color=#ffffff>Ranking</font>"));
		ab.setDisplayHomeAsUpEnabled(true);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new RankingPagerAdapter(getSupportFragmentManager()));
	}

	/**
	 * The screen has no menu of its own, so the only item is Home/Up, which closes it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	class RankingPagerAdapter extends FragmentPagerAdapter {

		public RankingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new NacionalRankingFragment();
			case 1:
				return new FacebookRankingFragment();
			default:
				return new QuestionsRankingFragment();
			}
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return "Nacional";
			case 1:
				return "Facebook";
			default:
				return "Perguntas";
			}
		}
	}
}
