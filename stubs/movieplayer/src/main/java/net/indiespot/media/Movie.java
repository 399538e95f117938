package net.indiespot.media;

// Stand-in for the indiespot media library (MoviePlayer): the size and frame rate of a movie.
public class Movie {
	int width, height;
	double framesPerSecond;

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}
}
