package app.core.adapter;

/** Set on a MovieAdapter by the list screens; a card's click itself opens the movie. */
public interface ItemClickListener {
}
