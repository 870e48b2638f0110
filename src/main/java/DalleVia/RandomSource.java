/*
 * Fills caller arrays with bytes from one SecureRandom per instance; any exception raised while
 * creating the generator is rethrown as a RuntimeException.
 */
package DalleVia;

import java.security.SecureRandom;

/**
 * Source of random bytes from a SecureRandom generator.
 */
public class RandomSource
{
    SecureRandom random;

    public RandomSource()
    {
        try
        {
			random = new SecureRandom();
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to initialize random number generator.");
		}
    }

    public void fillRandom(byte[] data)
    {
        random.nextBytes(data);
    }

}
