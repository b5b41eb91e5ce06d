/*
 * Builds a transparent, flat card holding a rounded image view and a full-size gradient overlay,
 * with the child order set by addChildViews. Images load through ImageLoader into a custom target.
 * The placeholder is a fixed color when placeBlue is set, otherwise one of three colors picked at
 * random, and loadImageWithTag drops results that arrive after the view was given a newer tag. The
 * setRadius override keeps the card, image and gradient corners equal, and setMaxRadius can round
 * to half the smaller fixed side.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import explore.GradientUtils;

import widget.RoundedImageView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.RequestBuilder;

import java.util.Random;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import image.ImageLoader;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class GlideCoverView extends CardView {

    /**
     * Stays null until addImageView runs; both loaders check for that.
     */
    private RoundedImageView imageView;

    private View gradientView;

    private boolean maxRadiusEnabled;

    /**
     * Kept so the gradient can be rebuilt with new corners whenever the radius changes.
     */
    private int[] gradientColors;

    private int shadowElevation;

    public GlideCoverView(Context context, AttributeSet attrs) {
super(context, attrs);
// addChildViews can be overridden and is called from this constructor, so an override runs before
// the subclass's own field initializers.
initCardStyle(context);
}

    /** 根据宽高，构建最大半径的圆角 */
    private void updateMaxRadius(int width, int height) {
        // Only positive sizes count; MATCH_PARENT and WRAP_CONTENT are negative and are skipped.
        // For example, 120 x 81 gives radius 40 from integer division.
        if (maxRadiusEnabled && width > 0 && height > 0) {
        setRadius(Math.min(width, height) / 2);
        }
        }

private void initCardStyle(Context context) {
        shadowElevation = (int) context.getResources().getDimension(R.dimen.explore_view_elevation);
        // Runs before the children exist, so the override only changes the card and gradientColors
        // is still null.
        setRadius(0);
        setCardElevation(0);
        setCardBackgroundColor(Color.TRANSPARENT);
        addChildViews(context);
        // Along with useCompatPadding false, the card adds no padding, so children fill it edge to
        // edge.
        setPreventCornerOverlap(false);
        setUseCompatPadding(false);
        }

protected void addGradientView(Context context) {
        gradientView = new View(context);
        gradientView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(gradientView);
        }

protected void addImageView(Context context) {
        imageView = new RoundedImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
        }

protected void addChildViews(Context context) {
        addImageView(context);
        // Added last, so the gradient draws over the image.
        addGradientView(context);
        }

public void loadImage(String imagePath, boolean placeBlue) {
        // An empty path or a missing image view leaves the current drawable unchanged.
        if (TextUtils.isEmpty(imagePath) || imageView == null) {
        return;
        }

        try {
        int res = 0;
        Random random = new Random();
        // nextInt(3) yields 0 to 2, and 0 falls through to the last color; placeBlue overrides the
        // random choice.
        int i = random.nextInt(3);
        if (placeBlue) {
        res = R.color.color_b6cdf1;
        } else if (i == 1) {
        res = R.color.color_e5e0ef;
        } else if (i == 2) {
        res = R.color.color_e5eddd;
        } else {
        res = R.color.color_f4e8e1;
        }
        ((RequestBuilder)((RequestBuilder)ImageLoader.load(getContext(), imagePath).dontAnimate())
        .placeholder(res))
        .into(new SimpleTarget<Drawable>() {
        @Override
        public void onLoadFailed(final Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        imageView.setImageDrawable(errorDrawable);
        }

        @Override
        public void onLoadStarted(final Drawable placeholder) {
        super.onLoadStarted(placeholder);
        imageView.setImageDrawable(placeholder);
        }

        @Override
        public void onResourceReady(final Drawable resource, final Transition<? super Drawable> transition) {
        imageView.setImageDrawable(resource);
        }
        });
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

public void loadImageWithTag(String imagePath, boolean placeBlue, long tag) {
        if (TextUtils.isEmpty(imagePath) || imageView == null) {
        return;
        }

        try {
        // Recorded before the request starts; each callback applies its drawable only if the tag
        // still matches. For example, a late result for tag 5 after a call with tag 6 is dropped.
        imageView.setTag(tag);
        int res = 0;
        Random random = new Random();
        int i = random.nextInt(3);
        if (placeBlue) {
        res = R.color.color_b6cdf1;
        } else if (i == 1) {
        res = R.color.color_e5e0ef;
        } else if (i == 2) {
        res = R.color.color_e5eddd;
        } else {
        res = R.color.color_f4e8e1;
        }

        ((RequestBuilder)((RequestBuilder)ImageLoader.load(getContext(), imagePath).dontAnimate())
        .placeholder(res))
        .into(new SimpleTarget<Drawable>() {
        @Override
        public void onLoadFailed(final Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        Long imageTag = (Long) imageView.getTag();
        if (imageTag != null && imageTag.equals(tag)) {
        imageView.setImageDrawable(errorDrawable);
        }
        }

        @Override
        public void onLoadStarted(final Drawable placeholder) {
        super.onLoadStarted(placeholder);
        Long imageTag = (Long) imageView.getTag();
        if (imageTag != null && imageTag.equals(tag)) {
        imageView.setImageDrawable(placeholder);
        }
        }

        @Override
        public void onResourceReady(final Drawable resource, final Transition<? super Drawable> transition) {
        Long imageTag = (Long) imageView.getTag();
        if (imageTag != null && imageTag.equals(tag)) {
        imageView.setImageDrawable(resource);
        }
        }
        });
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

/**
 * Stores the colors even when null. If GradientUtils returns null, the overlay keeps its previous
 * background; otherwise all four corners, eight x/y values, use the current card radius.
 */
public void setGradient(int[] colorResIds) {
        this.gradientColors = colorResIds;
        if (this.gradientColors != null && this.gradientView != null) {
        GradientDrawable gradientDrawable = GradientUtils.createGradientDrawable(this.gradientColors);
        if (gradientDrawable != null) {
        float radius = getRadius();
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        this.gradientView.setBackground(gradientDrawable);
        }
        }
        }

public void setImage(String imgUri) {
        loadImage(imgUri, false);
        }

/**
 * Must be called after layout params are set, and only fixed pixel sizes take effect; turning it
 * off keeps the current radius.
 */
public void setMaxRadius(boolean enabled) {
        this.maxRadiusEnabled = enabled;
        if (!enabled) {
        return;
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        updateMaxRadius(layoutParams.width, layoutParams.height);
        }

@Override
public void setRadius(float radius) {
        // The old radius is read before super so the gradient is rebuilt only when the value
        // actually changes.
        float originalRadius = getRadius();
        super.setRadius(radius);
        if (imageView != null) {
        imageView.setRadus(radius);
        }
        if (originalRadius != radius) {
        setGradient(gradientColors);
        }
        }

public void setShowShadow(final boolean enabled) {
        if (enabled) {
        // Uses the pixel elevation read once from the explore_view_elevation dimension.
        setCardElevation(shadowElevation);
        } else {
        setCardElevation(0);
        }
        }
        }
