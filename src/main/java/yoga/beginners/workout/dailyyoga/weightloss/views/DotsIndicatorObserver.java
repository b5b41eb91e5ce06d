package yoga.beginners.workout.dailyyoga.weightloss.views;

public final class DotsIndicatorObserver extends IndicatorObservable.Observer {

    final DotsIndicator indicator;

    DotsIndicatorObserver(DotsIndicator indicator) {
        super();
        this.indicator = indicator;
    }

}
