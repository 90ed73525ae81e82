/*
 * Collects a post-order evaluation and submits it for the order code passed in the launching
 * Intent. It gathers a star score and optional tags for the salesman and for the sender, plus a
 * free-text comment. Each RatingBar change goes through applyScore, which keeps a score per person
 * and swaps between a negative and a positive tag set, wrapping tags into rows that fit the
 * container's width. Tag taps toggle entries in per-person selection lists. Submit requires both
 * scores, joins each list with commas into request 1021, and on success broadcasts an order change
 * and closes.
 */
package com.beltara.jinhuobao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.EvaluationParams;

import java.util.ArrayList;

public class EvaluationActivity extends BaseActivity {
    private RatingBar salesmanRating;
    private RatingBar senderRating;
    private LinearLayout salesmanTagsLayout;
    private LinearLayout senderTagsLayout;
    private EditText evaluationInput;
    private TextView submitButton;
    private String orderCode;
    /**
     * 0 means not yet rated: submit refuses until both scores are nonzero, and applyScore compares
     * each new rating against the stored one.
     */
    private float salesmanScore = 0;
    private float senderScore = 0;
    /**
     * A rating of 3 or below shows the negative set for that person, above 3 the positive set.
     */
    private String[] salesmanNegativeTags = new String[]{"服务差", "从不回访", "态度差", "订货后就不管了", "没诚信"};
    private String[] salesmanPositiveTags = new String[]{"服务周到", "经常回访", "帮助卸货", "有责任心", "热情", "守时", "对业务员信任度高"};
    private String[] senderNegativeTags = new String[]{"卸货粗鲁", "态度差", "无责任心", "不帮助卸货", "不守时", "没诚信"};
    private String[] senderPositiveTags = new String[]{"卸货态度好", "热情", "有责任心", "服务周到", "按时送达"};
    /**
     * Tag texts chosen for each person, in tap order; a list is cleared whenever that person's tag
     * rows are rebuilt.
     */
    private ArrayList<String> salesmanSelectedTags = new ArrayList<>();
    private ArrayList<String> senderSelectedTags = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_evaluation;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_evaluation;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        orderCode = getIntent().getStringExtra("orderCode");
        salesmanRating = (RatingBar) findViewById(R.id.rb_salesman);
        salesmanRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Flag 0 selects the salesman state and 1 the sender state. The button turns
                // mainRed once both scores are nonzero, and no code here turns it back.
                applyScore(rating, 0);
                if (salesmanScore != 0 && senderScore != 0) {
                    submitButton.setBackgroundColor(getResources().getColor(R.color.mainRed));
                }
            }
        });
        senderRating = (RatingBar) findViewById(R.id.rb_sender);
        senderRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                applyScore(rating, 1);
                if (salesmanScore != 0 && senderScore != 0) {
                    submitButton.setBackgroundColor(getResources().getColor(R.color.mainRed));
                }
            }
        });
        salesmanTagsLayout = (LinearLayout) findViewById(R.id.ly_salesman_tag);
        senderTagsLayout = (LinearLayout) findViewById(R.id.ly_sender_tag);
        evaluationInput = (EditText) findViewById(R.id.edt_evaluation);
        submitButton = (TextView) findViewById(R.id.txt_submit);
        // Submit clicks are handled in this activity's onClick.
        submitButton.setOnClickListener(this);
    }

    /**
     * Records a new score for one person and rebuilds that person's tag rows only when needed.
     * Staying in the same band keeps the shown tags and selections; for example, 2 to 2.5 only
     * updates the score. Crossing the band, such as 3 to 4, clears the rows and selections and
     * lays out the positive set.
     */
    private void applyScore(float score, int flag) {
        String[] tags;
        final LinearLayout tagsLayout;
        switch (flag) {
            case 0:
                tagsLayout = salesmanTagsLayout;
                // Any stored score of 0 leads to a rebuild, whatever the new score is.
                if (salesmanScore != 0) {
                    if (salesmanScore <= 3 && score <= 3) {
                        salesmanScore = score;
                        return;
                    } else if (salesmanScore > 3 && score > 3) {
                        salesmanScore = score;
                        return;
                    }
                    salesmanTagsLayout.removeAllViews();
                    salesmanScore = score;
                    salesmanSelectedTags.clear();
                } else {
                    // A score dragged back to 0 left its tags shown; they are replaced.
                    salesmanTagsLayout.removeAllViews();
                    salesmanScore = score;
                    salesmanSelectedTags.clear();
                }
                // Exactly 3 counts as negative, and so does a new score of 0.
                if (score <= 3) {
                    tags = salesmanNegativeTags;
                } else {
                    tags = salesmanPositiveTags;
                }
                break;
            case 1:
                tagsLayout = senderTagsLayout;
                if (senderScore != 0) {
                    if (senderScore <= 3 && score <= 3) {
                        senderScore = score;
                        return;
                    } else if (senderScore > 3 && score > 3) {
                        senderScore = score;
                        return;
                    }
                    senderTagsLayout.removeAllViews();
                    senderScore = score;
                    senderSelectedTags.clear();
                } else {
                    // A score dragged back to 0 left its tags shown; they are replaced.
                    senderTagsLayout.removeAllViews();
                    senderScore = score;
                    senderSelectedTags.clear();
                }
                if (score <= 3) {
                    tags = senderNegativeTags;
                } else {
                    tags = senderPositiveTags;
                }
                break;
            default:
                return;
        }
        // One row's pixel budget is the container's current measured width less 10dp.
        int maxWidthPX = tagsLayout.getMeasuredWidth() - AppUtils.dpToPx(EvaluationActivity.this, 10);

        for (int i = 0; i < tags.length; i++) {
            // The first row is created up front, without the top margin that later rows get.
            if (i == 0) {
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(lp);
                tagsLayout.addView(ll);
            }
            // The flag is copied to a final local so the click listener knows which selection list
            // to update.
            final int finalFlag = flag;
            final TextView tagView = new TextView(this);
            tagView.setBackground(getResources().getDrawable(R.drawable.bg_evaluation));
            tagView.setTextColor(getResources().getColor(R.color.txt_light_gray));
            tagView.setPadding(AppUtils.dpToPx(EvaluationActivity.this, 10), AppUtils.dpToPx(EvaluationActivity.this, 5),
                    AppUtils.dpToPx(EvaluationActivity.this, 10), AppUtils.dpToPx(EvaluationActivity.this, 5));
            tagView.setTextSize(16);
            tagView.setText(tags[i]);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = AppUtils.dpToPx(EvaluationActivity.this, 5);
            lp.rightMargin = AppUtils.dpToPx(EvaluationActivity.this, 5);
            tagView.setLayoutParams(lp);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles the view's selected state and, separately, the text's
                    // membership in the list, with mainRed text when chosen and light gray when
                    // not.
                    tagView.setSelected(!tagView.isSelected());
                    if (finalFlag == 0) {
                        if (salesmanSelectedTags.contains(tagView.getText().toString())) {
                            salesmanSelectedTags.remove(tagView.getText().toString());
                            tagView.setTextColor(getResources().getColor(R.color.txt_light_gray));
                        } else {
                            salesmanSelectedTags.add(tagView.getText().toString());
                            tagView.setTextColor(getResources().getColor(R.color.mainRed));
                        }
                    } else {
                        if (senderSelectedTags.contains(tagView.getText().toString())) {
                            senderSelectedTags.remove(tagView.getText().toString());
                            tagView.setTextColor(getResources().getColor(R.color.txt_light_gray));
                        } else {
                            senderSelectedTags.add(tagView.getText().toString());
                            tagView.setTextColor(getResources().getColor(R.color.mainRed));
                        }
                    }
                }
            });

            boolean isAdd = false;
            // First-fit by pixel width: each placed tag counts its natural measured width plus
            // 10dp for its two 5dp margins. With a 300px budget and 10dp as 20px, a row with 100px
            // and 80px tags uses 240px, so a 70px tag needs 330px and moves on to a later or new
            // row.
            for (int k = 0; k < tagsLayout.getChildCount(); k++) {
                LinearLayout linearLayout = (LinearLayout) tagsLayout.getChildAt(k);
                int usedWidthPX = 0;
                for (int m = 0; m < linearLayout.getChildCount(); m++) {
                    // Children are measured with unconstrained specs to get each tag's natural
                    // width for this sum.
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    linearLayout.getChildAt(m).measure(widthSpec, heightSpec);
                    View view = linearLayout.getChildAt(m);
                    usedWidthPX += view.getMeasuredWidth() + AppUtils.dpToPx(EvaluationActivity.this, 10);
                }
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                tagView.measure(widthSpec, heightSpec);
                if (usedWidthPX + tagView.getMeasuredWidth() + AppUtils.dpToPx(EvaluationActivity.this, 10) <= maxWidthPX) {
                    linearLayout.addView(tagView);
                    isAdd = true;
                    break;
                }
            }

            // No row had room, so the tag starts a new row with a 10dp top margin.
            if (!isAdd) {
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = AppUtils.dpToPx(EvaluationActivity.this, 10);
                ll.setLayoutParams(layoutParams);
                tagsLayout.addView(ll);
                ll.addView(tagView);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs before the submit case is checked.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.txt_submit:
                // Salesman is checked first, so with neither rated only the salesman prompt shows.
                if (salesmanScore == 0) {
                    showShortToast("请为业务员评分");
                } else if (senderScore == 0) {
                    showShortToast("请为配送员评分");
                } else {
                    EvaluationParams params = new EvaluationParams();
                    params.auth_token = AppConfig.authToken;
                    params.order_code = orderCode;
                    // Scores go out as float strings, e.g. 4 becomes "4.0" and 3.5 stays "3.5".
                    params.sales_score = String.valueOf(salesmanScore);
                    params.driver_score = String.valueOf(senderScore);
                    // Selected tags are appended to sale_score_tags with a comma before every one
                    // but the first; with none selected the field keeps its initial value.
                    for (int i = 0; i < salesmanSelectedTags.size(); i++) {
                        if (i == 0) {
                            params.sale_score_tags += salesmanSelectedTags.get(i);
                        } else {
                            params.sale_score_tags += "," + salesmanSelectedTags.get(i);
                        }
                    }
                    for (int i = 0; i < senderSelectedTags.size(); i++) {
                        if (i == 0) {
                            params.driver_score_tags += senderSelectedTags.get(i);
                        } else {
                            params.driver_score_tags += "," + senderSelectedTags.get(i);
                        }
                    }
                    // The free-text comment is sent as sales_evaluate even when empty.
                    params.sales_evaluate = evaluationInput.getText().toString();
                    // Request 1021 carries params; its result is handled in
                    // onRequestSuccessWithParams.
                    sendRequestWithParams(1021, params);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestSuccessWithParams(Object result, int requestId, Object object) {
        super.onRequestSuccessWithParams(result, requestId, object);
        switch (requestId) {
            case 1021:
                DefaultResult defaultResult = (DefaultResult) result;
                // On "ok" the server content is toasted, a ChangeOrder broadcast with type 3 goes
                // out and the screen closes. Otherwise only the content is toasted and the form
                // stays open for another try.
                if (defaultResult.status.equals("ok")) {
                    showShortToast(defaultResult.content);
                    Intent intent = new Intent("android.intent.action.ChangeOrder");
                    intent.putExtra("type", 3);
                    sendBroadcast(intent);
                    finish();
                }else {
                    showShortToast(defaultResult.content);
                }
                break;
            default:
                break;
        }
    }
}
