/*
 * Shows the home screen: a health score, an optimise button and a two-column grid of tool
 * shortcuts. The score falls with the time since the last optimisation, which is stored in shared
 * preferences. Pressing optimise stores the current time, plays the ring animations and counts the
 * score back up to 100 on screen. The score field is shared by calculateScore, the click handler
 * and the count-up loop.
 */
package com.android.secureguard.ui.home;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.secureguard.R;
import com.android.secureguard.base.BaseFragment;
import com.android.secureguard.libcommon.SpHelper;

public class HomeFragment extends BaseFragment {

  private HomeViewModel homeViewModel;
  private ImageView topImage;
  private ImageView topImage2;
  private ImageView topImage3;
  private TextView optimizeButton;
  /**
   * Overwritten by calculateScore in initViews. The click handler reads it to decide whether
   * optimising is needed.
   */
  private int score = 100;
  private TextView scoreText;

  /**
   * Loses 5 points per whole hour since the last optimisation once more than one hour has passed,
   * with a floor of 30. For example, 1 hour still gives 100, 4 hours give 100 - 20 = 80, and 15
   * hours give 25, which is raised to 30.
   */
  private int calculateScore(){
    long lastTime = SpHelper.getDefaultSp().getLong("last_optimize_time", 0L);
    long now = System.currentTimeMillis();
    // abs keeps a clock set backwards from giving a negative gap. With the default of 0, the gap is
    // huge and the score lands at 30.
    long hours = Math.abs(now - lastTime) / (1000 * 60 * 60);

    if(hours > 1){
      score = 100 - (int)(hours * 5);
    }else{
      score = 100;
    }

    if(score < 30){
      score = 30;
    }

    return score;
  }

  private void initViews(View view){
    scoreText = view.findViewById(R.id.score);
    scoreText.setText(calculateScore() + "");

    topImage = view.findViewById(R.id.top_img);
    topImage2 = view.findViewById(R.id.top_img2);
    topImage3 = view.findViewById(R.id.top_img3);
    optimizeButton = view.findViewById(R.id.optimize_btn);

    optimizeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // At 100 only a toast appears, and the stored time is left unchanged.
        if(score >= 100){
          Toast.makeText(getContext(), "系统已达到最优状态", Toast.LENGTH_SHORT).show();
          return;
        }

        // Saving the current time resets the gap, so the next calculateScore returns 100.
        SpHelper.getDefaultSp().putLong("last_optimize_time", System.currentTimeMillis());

        playAnimations();

        animateScore();
      }
    });
  }

  private void playAnimations(){
    Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.round_click);
    animator.setTarget(topImage);
    animator.start();


    animator = AnimatorInflater.loadAnimator(getContext(), R.animator.round_enter);
    animator.setTarget(topImage2);
    animator.start();

    animator = AnimatorInflater.loadAnimator(getContext(), R.animator.round_enter);
    animator.setTarget(topImage3);
    animator.start();

  }

  // Counts the score up by one every 50 ms until it reaches 100
  private void animateScore(){
    // Each call adds one point before scheduling the next step, and the loop stops once score
    // reaches 100. Starting from 80, it takes twenty steps, about one second.
    if(score < 100){
      score += 1;
      scoreText.postDelayed(new Runnable() {
        @Override
        public void run() {
          if(score > 100){
            score = 100;
          }

          scoreText.setText(score + "");

          animateScore();
        }
      }, 50);
    }
  }
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);

    View view = inflater.inflate(R.layout.fragment_home, container, false);
    RecyclerView menuList = view.findViewById(R.id.main_menu_list);
    menuList.setAdapter(new MenuAdapter(getActivity()));
    menuList.setLayoutManager(new GridLayoutManager(getContext(), 2));

    initViews(view);

    return view;
  }
}
