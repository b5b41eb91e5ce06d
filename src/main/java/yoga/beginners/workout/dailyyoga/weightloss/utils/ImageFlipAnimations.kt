/*
 * Runs an endless carousel over six image views in three staged animator sets. In each stage,
 * views slide and fade in while one view animates two properties from 1 to 0, and listeners reset
 * views and swap image resources between stages. startCycle builds all three sets and starts the
 * first. A CycleListener on the first set starts the second set when the first ends, starts the
 * third when the second ends, and then calls startCycle again while img_1 is still attached to a
 * window. The step listeners share the same FloatRef translations and read img_1.tag, which
 * FirstStepListener toggles each pass, to choose between mUserImage indices 0–2 and 3–5.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import app.common.StringDecoder
import kotlin.jvm.internal.Ref
import locale.LocaleHelper

/**
 * Acts only as a namespace: the entry point, helpers and listener classes all live in the
 * companion object.
 */
class ImageFlipAnimations {
    companion object {


        /**
         * Fades the view from alpha 0 to 1 over 560 ms after startDelay. Each caller pairs it with
         * a slide animator of the same delay, so the view appears while it moves in.
         */
        private fun createAlphaAnimator(view: View, startDelay: Long): ValueAnimator {
            return ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener { updateAlpha(view, this) }
                interpolator = AccelerateDecelerateInterpolator()
                this.startDelay = startDelay
                duration = 560L
            }
        }

        /**
         * Copies the animator's current value onto alpha, skipping a null view. ofFloat(0f, 1f)
         * with this interpolator keeps the value between 0 and 1.
         */
        private fun updateAlpha(view: View?, animator: ValueAnimator) {
            view?.alpha = animator.animatedValue as Float
        }

        /**
         * Plays two 560 ms animators together with no start delay, each driving the property named
         * by its decoded string from 1 to 0. A later step listener sets scaleX and scaleY back to
         * 1 and sets translationX on the same view.
         */
        private fun createShrinkSet(view: View): AnimatorSet {
            return AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 1f, 0f).apply {
                        duration = 560L
                        interpolator = AccelerateDecelerateInterpolator()
                    },
                    ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 1f, 0f).apply {
                        duration = 560L
                        interpolator = AccelerateDecelerateInterpolator()
                    }
                )
            }
        }

        /**
         * Moves the decoded property from start to end. Used when an earlier stage has left the
         * view offset, so it cannot start from 0.
         */
        private fun createTranslateAnimator(view: View, start: Float, end: Float, startDelay: Long): Animator {
            return ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), start, end).apply {
                interpolator = AccelerateDecelerateInterpolator()
                this.startDelay = startDelay
                duration = 560L
            }
        }

        /**
         * Works like createTranslateAnimator with the start fixed at 0; only the first set uses
         * it.
         */
        private fun createSlideAnimator(view: View, translation: Float, startDelay: Long): Animator {
            return ObjectAnimator.ofFloat(view, StringDecoder.decode("", ""), 0f, translation).apply {
                interpolator = AccelerateDecelerateInterpolator()
                this.startDelay = startDelay
                duration = 560L
            }
        }

        /**
         * Builds the three stage sets for one pass, starts the first after 1000 ms and returns
         * that already started set; the second and third sets are reached only through
         * CycleListener. mUserImage needs at least six entries, because the listeners read indices
         * 0 to 5. Within a stage, animators start after 0, 100, 200 or 300 ms and each runs 560
         * ms, so a stage lasts about 860 ms.
         */
        fun startCycle(
            context: Context,
            translation1: Float,
            translation2: Float,
            translation3: Float,
            img_1: ImageView,
            img_2: ImageView,
            img_3: ImageView,
            img_4: ImageView,
            img_5: ImageView,
            img_6: ImageView,
            mUserImage: List<Int>
        ): AnimatorSet {

            val mAnimatorSet = AnimatorSet()
            // 第一个循环
            val shrinkAnimator1 = createShrinkSet(img_1)

            // The values are boxed in FloatRef so the listeners read them after the RTL negation
            // below; the listeners only read them and never write them.
            var currentTranslation1 = Ref.FloatRef().apply { element = translation1 }
            var currentTranslation2 = Ref.FloatRef().apply { element = translation2 }
            var currentTranslation3 = Ref.FloatRef().apply { element = translation3 }

            // Mirror the movement for right-to-left layouts
            if (LocaleHelper.isRtl(context)) {
                currentTranslation1.element = -translation1
                currentTranslation2.element = -translation2
                currentTranslation3.element = -translation3
            }

            // Example in LTR with translation1 = 100, translation2 = 300 and translation3 = 400:
            // img_2 and img_3 slide from 0 to 100, img_4 slides from 0 to 300 while fading in, and
            // img_1 runs its 1-to-0 set.
            val view1_1 = createSlideAnimator(img_2, currentTranslation1.element, 100L)
            val view2_1 = createSlideAnimator(img_3, currentTranslation1.element, 200L)

            val view4_2 = createSlideAnimator(img_4, currentTranslation2.element, 300L)
            val view4_3 = createAlphaAnimator(img_4, 300L)

            // FirstStepListener rides on img_4's slide, which finishes together with its alpha
            // animator at 860 ms, the end of the stage. So img_1 is reset and given a new image
            // only after all first-stage motion is done.
            view4_2.addListener(
                FirstStepListener(
                    img_4,
                    img_1,
                    currentTranslation3,
                    currentTranslation2,
                    mUserImage
                )
            )

            mAnimatorSet.playTogether(
                shrinkAnimator1,
                view1_1,
                view2_1,
                view4_2,
                view4_3
            )

            //第二个循环
            val secondAnimatorSet = AnimatorSet()

            val shrinkAnimator2 = createShrinkSet(img_2)

            // Second stage with the example values: img_3 moves from 100 to 200, img_1 from -100
            // to 0, and img_4 and img_5 from 300 to 400 with img_5 fading in, while img_2 runs its
            // 1-to-0 set.
            val moveAnimator2 = createTranslateAnimator(
                img_3,
                currentTranslation1.element,
                currentTranslation1.element * 2,
                100L
            )

            val moveAnimator3 = createTranslateAnimator(
                img_1,
                -currentTranslation3.element + currentTranslation2.element,
                -currentTranslation3.element + currentTranslation2.element + currentTranslation1.element,
                200L
            )

            val moveAnimator4 = createTranslateAnimator(
                img_4,
                currentTranslation2.element,
                currentTranslation2.element + currentTranslation1.element,
                200L
            )

            val moveAnimator5 = createTranslateAnimator(
                img_5,
                currentTranslation2.element,
                currentTranslation2.element + currentTranslation1.element,
                300L
            )

            val moveAnimator6 = createAlphaAnimator(img_5, 300L)

            // Attached to img_5's slide, which ends last in this stage. img_2's new image follows
            // the tag that FirstStepListener set in the first stage.
            moveAnimator5.addListener(
                SecondStepListener(
                    img_5,
                    img_2,
                    currentTranslation3,
                    currentTranslation2,
                    currentTranslation1,
                    img_1,
                    mUserImage
                )
            )

            secondAnimatorSet.playTogether(shrinkAnimator2, moveAnimator2, moveAnimator3, moveAnimator4, moveAnimator5, moveAnimator6)

            //第三个循环
            val thirdAnimatorSet = AnimatorSet()
            val shrinkAnimator3 = createShrinkSet(img_3)


            // Fires when img_3's 1-to-0 set ends, 560 ms into the third stage. It hides img_4 and
            // img_5 and chooses img_3's next image by img_1.tag.
            shrinkAnimator3.addListener(
                ThirdStepListener(
                    img_4,
                    img_5,
                    img_1,
                    img_3,
                    mUserImage
                )
            )

            // Third stage with the example values: img_1 and img_2 move from -100 to 0, img_4 and
            // img_5 from 400 to 500, and img_6 from 200 to 500 while fading in.
            val moveAnimator8 = createTranslateAnimator(
                img_1,
                -currentTranslation1.element,
                0f,
                100L
            )

            val moveAnimator9 = createTranslateAnimator(
                img_4,
                currentTranslation2.element + currentTranslation1.element,
                currentTranslation2.element + 2 * currentTranslation1.element,
                100L
            )

            val moveAnimator10 = createTranslateAnimator(
                img_2,
                -currentTranslation1.element,
                0f,
                200L
            )

            val moveAnimator11 = createTranslateAnimator(
                img_5,
                currentTranslation2.element + currentTranslation1.element,
                currentTranslation2.element + 2 * currentTranslation1.element,
                200L
            )

            val moveAnimator12 = createTranslateAnimator(
                img_6,
                currentTranslation1.element + currentTranslation1.element,
                currentTranslation2.element + currentTranslation1.element + currentTranslation1.element,
                300L
            )

            val moveAnimator13 = createAlphaAnimator(img_6, 300L)


            // Ends the stage on img_6's slide, which finishes last together with its alpha
            // animator.
            moveAnimator12.addListener(FourthStepListener(img_6, img_3))

            thirdAnimatorSet.playTogether(shrinkAnimator3, moveAnimator8, moveAnimator9, moveAnimator10, moveAnimator11, moveAnimator12, moveAnimator13)



            // The first set waits 1000 ms before it runs; the second and third sets each wait 1000
            // ms after the previous set ends.
            mAnimatorSet.apply {
                mAnimatorSet.startDelay = 1000
                start()
            }

            // Passes the original, un-negated translations, so the next startCycle negates them
            // for RTL exactly once instead of flipping them back.
            mAnimatorSet.addListener(
                CycleListener(
                    secondAnimatorSet,
                    thirdAnimatorSet,
                    img_1,
                    img_4,
                    mUserImage,
                    img_5,
                    img_6,
                    context,
                    translation1,
                    translation2,
                    translation3,
                    img_2,
                    img_3
                )
            )
            return mAnimatorSet

        }

        /**
         * Wraps img_4's first-stage slide. On start it shows img_4 at alpha 0 for the paired
         * fade-in. On end it puts img_1 back at full scale at -translation3 + translation2 (-100
         * in the example), the offset the second stage moves it from, and then toggles the tag.
         */
        class FirstStepListener(
            private val img_4: ImageView,
            private val img_1: ImageView,
            private val currentTranslation3: Ref.FloatRef,
            private val currentTranslation2: Ref.FloatRef,
            private val mUserImage: List<Int>
        ) : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                img_4.alpha = 0f
                img_4.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                img_1.scaleX = 1f
                img_1.scaleY = 1f
                img_1.translationX = -currentTranslation3.element + currentTranslation2.element
                // A tag that is not 0, including an unset one, takes the else branch, setting tag
                // 0 and mUserImage[0]. The next pass then sets tag 1 and mUserImage[3], and later
                // passes keep alternating.
                if (img_1.tag == 0) {
                    img_1.tag = 1
                    img_1.setImageResource(mUserImage[3])
                } else {
                    img_1.tag = 0
                    img_1.setImageResource(mUserImage[0])
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }

        /**
         * On end, places img_2 at -translation3 + translation2 + translation1 (0 in the example)
         * at full scale. It uses image index 1 when img_1.tag is 0 and index 4 otherwise, matching
         * the half img_1 took this pass.
         */
        class SecondStepListener(
            private val img_5: ImageView,
            private val img_2: ImageView,
            private val currentTranslation3: Ref.FloatRef,
            private val currentTranslation2: Ref.FloatRef,
            private val currentTranslation1: Ref.FloatRef,
            private val img_1: ImageView,
            private val mUserImage: List<Int>
        ) : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                img_5.alpha = 0f
                img_5.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                img_2.scaleX = 1f
                img_2.scaleY = 1f
                img_2.translationX =
                    -currentTranslation3.element + currentTranslation2.element + currentTranslation1.element
                if (img_1.tag == 0) {
                    img_2.setImageResource(mUserImage[1])
                } else {
                    img_2.setImageResource(mUserImage[4])
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }

        /**
         * Reads img_1.tag without changing it, so img_3 gets index 2 or 5 from the same half of
         * mUserImage that img_1 and img_2 took this pass.
         */
        class ThirdStepListener(
            private val img_4: ImageView,
            private val img_5: ImageView,
            private val img_1: ImageView,
            private val img_3: ImageView,
            private val mUserImage: List<Int>
        ) : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // FirstStepListener and SecondStepListener made img_4 and img_5 visible; they stay
                // hidden until those listeners show them again in the next pass.
                img_4.visibility = View.GONE
                img_5.visibility = View.GONE

                if (img_1.tag == 0) {
                    img_3.setImageResource(mUserImage[2])
                } else {
                    img_3.setImageResource(mUserImage[5])
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }

        /**
         * Shows img_6 at alpha 0 for the third-stage fade-in. On end it hides img_6 and returns
         * img_3 to scale 1 at translation 0, the position the next pass's first stage slides it
         * from.
         */
        class FourthStepListener(
            private val img_6: ImageView,
            private val img_3: ImageView
        ) : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                img_6.alpha = 0f
                img_6.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                img_3.scaleX = 1f
                img_3.scaleY = 1f
                img_3.translationX = 0f
                img_6.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }

        /**
         * Holds every startCycle argument so the carousel can restart itself. It chains the stages
         * by starting each following set after a 1000 ms delay and attaching that set's end
         * listener right after start().
         */
        class CycleListener(
            private val secondAnimatorSet: AnimatorSet,
            private val thirdAnimatorSet: AnimatorSet,
            private val img_1: ImageView,
            private val img_4: ImageView,
            private val mUserImage: List<Int>,
            private val img_5: ImageView,
            private val img_6: ImageView,
            private val context: Context,
            private val translation1: Float,
            private val translation2: Float,
            private val translation3: Float,
            private val img_2: ImageView,
            private val img_3: ImageView
        ) : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // start() only schedules frames, so the listener added just after it is in place
                // before this set can end.
                secondAnimatorSet.apply {
                    startDelay = 1000
                    start()
                }

                secondAnimatorSet.addListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            thirdAnimatorSet.apply {
                                startDelay = 1000
                                start()
                            }

                            thirdAnimatorSet.addListener(
                                object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animation: Animator) {

                                    }

                                    override fun onAnimationEnd(animation: Animator) {
                                        // Before restarting, img_4 to img_6 take the half of
                                        // mUserImage that is not showing now. Tag 0 (img_1 showing
                                        // index 0) gives them indices 3 to 5; any other tag gives
                                        // 0 to 2. The next FirstStepListener then flips the tag to
                                        // match.
                                        if (img_1.tag == 0) {
                                            img_4.setImageResource(mUserImage[3])
                                            img_5.setImageResource(mUserImage[4])
                                            img_6.setImageResource(mUserImage[5])
                                        } else {
                                            img_4.setImageResource(mUserImage[0])
                                            img_5.setImageResource(mUserImage[1])
                                            img_6.setImageResource(mUserImage[2])
                                        }

                                        // The loop stops once img_1 is detached from its window;
                                        // until then, each pass builds new animators and listeners
                                        // through startCycle.
                                        if (img_1.isAttachedToWindow) startCycle(
                                            context,
                                            translation1,
                                            translation2,
                                            translation3,
                                            img_1,
                                            img_2,
                                            img_3,
                                            img_4,
                                            img_5,
                                            img_6,
                                            mUserImage
                                        )

                                    }

                                    override fun onAnimationCancel(animation: Animator) {
                                    }

                                    override fun onAnimationRepeat(animation: Animator) {
                                    }

                                }
                            )
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                    }
                )
            }

            /**
             * Only the first set carries this listener, so this call clears every listener on that
             * set, this one included.
             */
            override fun onAnimationCancel(animation: Animator) {
                animation.removeAllListeners()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }
    }


}
