package app.presenter;

/** The presenter of a detail screen. */
public class DetailPresenter {
}
