/*
 * Builds a static map from entity class to its EntityPolicy, filled once when the singleton is
 * created. The constructor runs initPolicy, which adds one policy for MovieFileEntity. That policy
 * allows parts whose descriptor ids begin with any of six listed prefixes, and it is then stored
 * under its entity class.
 */
package com.brametix.app.e4.perspective.policy;

import com.brametix.entity.MovieFileEntity;

import java.util.HashMap;

public class EntityPolicyService {
   private static HashMap<Class<?>, EntityPolicy> entityPolicyMap = new HashMap<Class<?>, EntityPolicy>();
   /**
    * This field must stay below entityPolicyMap. Static fields are set in the order they are
    * written, and this constructor writes into the map, which would still be null if it were
    * declared later.
    */
   private static EntityPolicyService INSTANCE = new EntityPolicyService();
   private EntityPolicyService() { 
	   initPolicy();
   }  
   
   public static EntityPolicyService getInstance() {  
	   return INSTANCE;
   }

   private void initPolicy() {
		EntityPolicy entityPolicy = new EntityPolicy(MovieFileEntity.class);
		entityPolicy.addAllowPart("com.brametix.movie.partdescriptor.moviefile.Gallery");
		entityPolicy.addAllowPart("com.brametix.movie.partdescriptor.moviefile.Live");
		entityPolicy.addAllowPart("com.brametix.movie.partdescriptor.moviefile.Table");
		entityPolicy.addAllowPart("com.brametix.movie.partdescriptor.MovieTagModifyPart");
		entityPolicy.addAllowPart("com.brametix.movie.partdescriptor.InfoMediaPart");
		entityPolicy.addAllowPart("com.brametix.movie.partdescriptor.InfoMediaPlayerPart");
		putEntityPolicy(entityPolicy);
		
   }
   
   private void putEntityPolicy(EntityPolicy entityPolicy) {
	   // The map is keyed by entity class, so a second policy for the same class replaces the
	   // first.
	   entityPolicyMap.put(entityPolicy.getEntityClass(), entityPolicy);
   }
   
}
