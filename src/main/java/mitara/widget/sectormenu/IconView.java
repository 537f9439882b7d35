/*
 * Pairs one sector-menu ImageView with the geometry needed to animate it and hit-test touches on
 * it. positionX/positionY serve as the hit-test centre, and firstX/firstY as the resting
 * translation. sina and cos give the direction in which the icon is pushed outward.
 * startAnimator() enlarges the icon and moves it along that direction. recoveryAnimator() returns
 * it to scale 1 and its resting translation. Callers read the public animationIsStart and
 * isRecovery flags to learn which phase the icon is in.
 */
package mitara.widget.sectormenu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class IconView {
    /**
     * The resting translation: startAnimator() starts from it and recoveryAnimator() returns to
     * it.
     */
    private float firstX;
    private float firstY;
    private float positionX;
    private float positionY;
    /**
     * Set when startAnimator() begins to the same outward target it animates toward, so callers
     * can read where the enlarged icon ends.
     */
    private float secondX;
    private float secondY;
    private float scale;
    /**
     * sina scales the X offset and cos scales the Y offset.
     */
    private double sina;
    private double cos;
    private int radius;
    public ImageView icon;
    /**
     * Set true by startAnimator(). It is cleared when the start animation is cancelled or when a
     * recovery ends.
     */
    public boolean animationIsStart;
    public boolean isRecovery;

    /**
     * This constructor leaves firstX/firstY at 0, so both animations use translation 0 unless the
     * setters are called.
     */
    public IconView(float positionX,float positionY,int radius,double sina,
            double cos,ImageView icon){
        this.positionX=positionX;
        this.positionY=positionY;
        this.radius=radius;
        this.sina=sina;
        this.cos=cos;
        this.icon=icon;
    }

    public IconView(float firstX,float firstY,float positionX,float positionY,int radius,double sina,
            double cos,ImageView icon){
        this.firstX=firstX;
        this.firstY=firstY;
        this.positionX=positionX;
        this.positionY=positionY;
        this.radius=radius;
        this.sina=sina;
        this.cos=cos;
        this.icon=icon;
    }

    public  float getFirstX() {
        return firstX;
    }

    public  float getFirstY() {
        return firstY;
    }

    public  float getPositionX() {
        return positionX;
    }

    public  float getPositionY() {
        return positionY;
    }

    public float getScale(){
        return scale;
    }

    public float getSecondX() {
        return secondX;
    }

    public float getSecondY() {
        return secondY;
    }

    /**
     * For example, with radius 60 and CLEARANCE 9, a distance of 69 counts as inside but 70 does
     * not.
     */
    public boolean isTouchInInside(float x, float y){
        double dist=SectorUtils.getDistance(x, y, positionX, positionY);
        return dist <= radius + SectorParams.CLEARANCE;
    }

    public void recoveryAnimator(){
        if(isRecovery){
            //A recovery animation is already running
            return;
        }
        AnimatorSet mAs=new AnimatorSet();
        // Scale and translation are given only end values, so ObjectAnimator starts each from the
        // view's current value. That lets recovery begin wherever the enlargement stopped.
        mAs.playTogether(ObjectAnimator.ofFloat(icon, "scaleX", 1f),
                ObjectAnimator.ofFloat(icon, "scaleY", 1f),
                ObjectAnimator.ofFloat(icon, "translationX", firstX),
                ObjectAnimator.ofFloat(icon, "translationY", firstY),
                ObjectAnimator.ofFloat(icon, "alpha", 1.4f,1.0f));
        mAs.setInterpolator(new DecelerateInterpolator(1.5f));
        mAs.setDuration(200);
        mAs.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                isRecovery=true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            // Clears both flags, which puts the icon back into its idle state.
            @Override
            public void onAnimationEnd(Animator animator) {
                animationIsStart=false;
                isRecovery=false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        mAs.start();
    }

    public void setFirstX(float firstX) {
        this.firstX = firstX;
    }

    public void setFirstY(float firstY) {
        this.firstY = firstY;
    }

    public void setPositionX(float positionX){
        this.positionX=positionX;
    }

    public void setPositionY(float positionY){
        this.positionY=positionY;
    }

    /**
     * Unlike the other setters, this one also changes the view immediately.
     */
    public void setScale(float scale){
        this.scale=scale;
        if(icon != null){
            icon.setScaleX(scale);
            icon.setScaleY(scale);
        }
    }

    public void setSecondX(float secondX) {
        this.secondX = secondX;
    }

    public void setSecondY(float secondY) {
        this.secondY = secondY;
    }

    /**
     * The x and y arguments are not read. For example, with RADIUS_OF_AMPLIFICATION 310, sina 0.5
     * and cos 0.866, the icon moves to about (155, 268.5) while scaling from 1 to 1.4 over 200 ms.
     * Translation starts explicitly at firstX/firstY.
     */
    public void startAnimator(float x,float y){
        animationIsStart=true;
        AnimatorSet mAs=new AnimatorSet();
        mAs.playTogether(
                ObjectAnimator.ofFloat(icon, "scaleX", 1f,1.4f),
                ObjectAnimator.ofFloat(icon, "scaleY", 1f,1.4f),
                ObjectAnimator.ofFloat(icon, "translationX", firstX,(float)(sina*SectorParams.RADIUS_OF_AMPLIFICATION)),
                ObjectAnimator.ofFloat(icon, "translationY", firstY,(float)(cos*SectorParams.RADIUS_OF_AMPLIFICATION)),
                ObjectAnimator.ofFloat(icon, "alpha", 1.0f,1.4f));
        mAs.setInterpolator(new DecelerateInterpolator(1.5f));
        mAs.setDuration(200);
        mAs.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                secondX=(float)(sina*SectorParams.RADIUS_OF_AMPLIFICATION);
                secondY=(float)(cos*SectorParams.RADIUS_OF_AMPLIFICATION);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            // Only a cancel clears animationIsStart here; after a normal end it stays true until
            // recovery finishes.
            @Override
            public void onAnimationCancel(Animator animator) {
                animationIsStart=false;
            }
        });
        mAs.start();
    };

    @Override
    public String toString(){
        return "firstX=="+firstX+"--firstY=="+firstY+"---positionX=="+positionX+"--positionY"+positionY+"--sina"+sina+"--cos"+cos;
    }
}
